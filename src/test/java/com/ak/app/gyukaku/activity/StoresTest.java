/*
 * Tests the store locator map and list, store search, store detail, favourite-store picking and
 * the geocode and store-list helpers under Robolectric. They run against a stub API server and a
 * stub geocoder. Before each test the business settings are fetched into the session, location
 * permissions are granted and a GPS fix at 45.49, -122.79 is simulated. The private helpers find
 * the map behind a screen, wait for a titled marker, read list rows and feed later fixes. Each
 * helper polls with AppRun.await, because markers, camera moves and list contents change
 * asynchronously.
 */
package com.ak.app.gyukaku.activity;

import static com.ak.app.gyukaku.activity.Ui.nextStarted;
import static com.ak.app.gyukaku.activity.Ui.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galberia.core.AppSession;
import com.galberia.models.BusinessLocation;
import com.galberia.utils.LocationTracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.AppRun;
import stubserver.GeocodeStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
  private StubServer server;
  private GeocodeStub geocoder;

  @Before public void start() {
    server = AppRun.startServer();
    geocoder = GeocodeStub.start();
    // Screens are started directly, not through the splash screen, so the business settings with
    // the store list must be put into the session here first.
    Ui.loadBusiness(server);
    shadowOf(AppSession.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(45.49); // near the Beaverton store
    here.setLongitude(-122.79);
    // A simulated fix gives the location manager a starting position. Moves in the tests are
    // measured from this position.
    shadowOf((LocationManager) AppSession.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
  }

  @After public void stop() {
    server.stop();
    geocoder.stop();
  }

  /**
   * The first fragment is either the map fragment itself or a fragment holding it as its first
   * child. A one-slot array receives the map from the async callback, because the lambda cannot
   * assign a local variable.
   */
  private static GoogleMap map(FragmentActivity screen) {
    Fragment stores = screen.getSupportFragmentManager().getFragments().get(0);
    SupportMapFragment view = (SupportMapFragment) (stores instanceof SupportMapFragment ? stores
        : stores.getChildFragmentManager().getFragments().get(0));
    GoogleMap[] map = new GoogleMap[1];
    view.getMapAsync(m -> map[0] = m);
    AppRun.await(() -> map[0] != null);
    return map[0];
  }

  private static Marker marker(GoogleMap map, String title) {
    // Markers are added asynchronously, so this waits until one with the title exists, and the
    // findFirst().get() then finds it.
    AppRun.await(() -> map.getMarkers().stream().anyMatch(m -> title.equals(m.getTitle())));
    return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().get();
  }

  private static List<String> rows(ListView list, int textId) {
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Each row is built fresh with a null convertView, so the texts reflect the adapter's
      // current, possibly filtered, contents.
      texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
    }
    return texts;
  }

  private static void move(double latitude) {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(latitude);
    fix.setLongitude(-122.79);
    // The main looper is advanced 11 seconds before the fix is sent. The fix is then stamped with
    // the clock after that advance, so it counts as newer than the last one.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11)); // the tracker's interval
    fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
    shadowOf((LocationManager) AppSession.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
  }

  private static List<Marker> devicePins(GoogleMap map) {
    List<Marker> pins = new ArrayList<>();
    // The device position is drawn as markers titled with the current-location string; the tests
    // expect two of them.
    for (Marker m : map.getMarkers()) if (string(R.string.str_current_location).equals(m.getTitle())) pins.add(m);
    return pins;
  }

  @Test public void locatorOpensWithoutALocationThenFollowsTheOneAllowedInSettings() {
    String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    shadowOf(AppSession.getInstance()).denyPermissions(location);
    ActivityController<CustomMapActivity> controller = Robolectric.buildActivity(CustomMapActivity.class,
        new Intent(string(R.string.INTENT_STORE_LOCATOR))).setup();
    GoogleMap map = map(controller.get());
    // Without a device position, the camera is expected to fit all stores, which gives a zoom
    // above 2 and a centre latitude of 45.53 within 0.05.
    AppRun.await(() -> map.getCameraPosition().zoom > 2); // every store fitted in
    assertEquals(45.53, map.getCameraPosition().target.latitude, 0.05);
    assertEquals(LocationTracker.REQUEST_LOCATION, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
    // Reporting both permissions as denied plays the user refusing the request made with
    // REQUEST_LOCATION.
    controller.get().onRequestPermissionsResult(LocationTracker.REQUEST_LOCATION, location,
        new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

    shadowOf(AppSession.getInstance()).grantPermissions(location); // in the app's Settings screen
    // Granting in settings and then pausing and resuming is expected to start tracking on resume.
    // Tracking then shows the device pins at the 45.49 fix.
    controller.pause().resume();
    AppRun.await(() -> devicePins(map).size() == 2);
    assertEquals(45.49, AppSession.getInstance().getLastLocation().getLatitude(), 1e-6);
    controller.pause(); // another screen on top: no more fixes
    // After the pause, the fix at 45.6 must not reach the session, so the last location stays
    // 45.49.
    move(45.6);
    AppRun.await(() -> true);
    assertEquals(45.49, AppSession.getInstance().getLastLocation().getLatitude(), 1e-6);
  }

  @Test public void locatorShowsTheStoresNearestFirstOnTheMapAndInTheList() {
    CustomMapActivity screen = (CustomMapActivity) AppRun.start(new Intent(string(R.string.INTENT_STORE_LOCATOR)));
    GoogleMap map = map(screen);
    Marker here = marker(map, string(R.string.str_current_location));
    assertEquals(45.49, here.getPosition().latitude, 1e-6);
    // Going to 45.50 and back to 45.49 checks that both device pins follow each fix and that no
    // extra pin is added; the count stays 2.
    for (double latitude : new double[] {45.50, 45.49}) { // each fix moves the one device marker and its clustered copy
      move(latitude);
      AppRun.await(() -> devicePins(map).stream().allMatch(m -> m.getPosition().latitude == latitude));
      assertEquals(2, devicePins(map).size());
    }
    // The Pearl District marker is captured while the map is showing, so it can be clicked after
    // the switch back from the list.
    Marker pearl = marker(map, "Grill House Pearl District");

    screen.findViewById(R.id.btn_list).performClick();
    AppRun.await(() -> screen.findViewById(R.id.view_list_locations) != null);
    ListView list = screen.findViewById(R.id.view_list_locations);
    List<String> names = rows(list, R.id.view_text_item_location_name);
    // The list is nearest first. From the fix at 45.49, Beaverton is expected at 0.7 miles, and
    // Gresham is last at index 5 of six stores.
    assertEquals("Grill House Beaverton", names.get(0));
    assertEquals("Grill House Gresham", names.get(5));
    View first = list.getAdapter().getView(0, null, list);
    assertEquals("4500 SW Hall Boulevard, Beaverton, OR 97005",
        ((TextView) first.findViewById(R.id.view_text_item_location_address)).getText().toString());
    assertEquals("0.7 miles", ((TextView) first.findViewById(R.id.view_text_item_location_distance)).getText().toString());
    // Clicking a row opens the store detail with that store passed as a serializable extra.
    list.performItemClick(first, 0, 0);
    Intent detail = nextStarted(screen);
    assertEquals(string(R.string.INTENT_STORE_DETAIL), detail.getAction());
    assertEquals("Grill House Beaverton", ((BusinessLocation) detail.getSerializableExtra("EXTRA_MAP_BUSINESS_LOCATION")).getName());

    screen.findViewById(R.id.btn_map).performClick();
    map.clickMarker(pearl);
    // The marker's info window, not the marker itself, is what opens the detail for that store.
    map.clickInfoWindow(pearl);
    assertEquals("Grill House Pearl District",
        ((BusinessLocation) nextStarted(screen).getSerializableExtra("EXTRA_MAP_BUSINESS_LOCATION")).getName());
  }

  @Test public void searchMovesTheMapFiltersTheListOrSaysNothingWasFound() {
    CustomMapActivity screen = (CustomMapActivity) AppRun.start(new Intent(string(R.string.INTENT_STORE_LOCATOR)));
    GoogleMap map = map(screen);
    marker(map, "Grill House Gresham");
    // The search view is opened before queries are set, as a user would open it.
    screen.searchView.showSearch(false);
    screen.searchView.setQuery("Gresham", true);
    // Submitting Gresham is expected to centre the camera on the stub geocoder's longitude for it,
    // -122.4315, at zoom 10.5.
    AppRun.await(() -> Math.abs(map.getCameraPosition().target.longitude + 122.4315) < 1e-4);
    // The Volley dispatcher thread count is recorded after the first search, so the later searches
    // can be compared against it.
    long dispatchers = volleyDispatchers();
    assertEquals(10.5, map.getCameraPosition().zoom, 1e-6);

    for (String place : new String[] {"Atlantis", "Seattle"}) {
      screen.searchView.setQuery(place, true);
      // Atlantis and Seattle must both bring up the search-error dialog, which is dismissed so the
      // next search can show its own.
      Ui.awaitDialog(string(R.string.map_search_error));
      ShadowDialog.getLatestDialog().dismiss();
    }
    AppRun.await(() -> Math.abs(map.getCameraPosition().target.latitude - 47.6062) < 1e-4); // out of range, still shown
    assertEquals(dispatchers, volleyDispatchers()); // the searches share the app's request queue

    screen.findViewById(R.id.btn_list).performClick();
    AppRun.await(() -> screen.findViewById(R.id.view_list_locations) != null);
    ListView list = screen.findViewById(R.id.view_list_locations);
    // In list mode, a query that is set but not submitted filters the list as it is typed; lake
    // leaves one row.
    screen.searchView.setQuery("lake", false);
    AppRun.await(() -> list.getAdapter().getCount() == 1);
    assertEquals("Grill House Lake Oswego", rows(list, R.id.view_text_item_location_name).get(0));
    screen.searchView.closeSearch();
    // Closing the search must bring back all six stores.
    AppRun.await(() -> screen.findViewById(R.id.view_list_locations) != null
        && ((ListView) screen.findViewById(R.id.view_list_locations)).getAdapter().getCount() == 6);

    // Emptying the store list while the search field holds text is expected to leave the list view
    // with no adapter at all.
    screen.getBusinessDataSource().getLocations().clear(); // no stores, with text in the search field
    screen.searchField.setText("lake");
    screen.findViewById(R.id.btn_list).performClick();
    AppRun.await(() -> screen.findViewById(R.id.view_list_locations) != null
        && ((ListView) screen.findViewById(R.id.view_list_locations)).getAdapter() == null);
  }

  private static long volleyDispatchers() {
    // Counts live threads that are Volley NetworkDispatcher instances. Each started RequestQueue
    // runs its own dispatchers, so a queue created per search would raise the count.
    return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
  }

  @Test public void storeDetailShowsHoursCallsAndOrdersOnline() throws java.io.IOException {
    BusinessLocation downtown = AppSession.getInstance().getBusiness().getBusinessLocation().get(0);
    // The distance is set before the screen starts, so the detail must show it as 3.4 miles.
    downtown.setDistance("3.4");
    CustomMapStoreDetailActivity detail = (CustomMapStoreDetailActivity) AppRun.start(
        new Intent(string(R.string.INTENT_STORE_DETAIL)).putExtra("EXTRA_MAP_BUSINESS_LOCATION", downtown));
    List<String> texts = AppRun.visibleTexts(detail);
    assertTrue(texts.contains("120 Main Street,\nPortland,OR, 97204 "));
    assertTrue(texts.contains("3.4 miles "));
    assertTrue(texts.contains("Friday  11:00 - 23:00"));
    detail.findViewById(R.id.view_button_map_detail_call).performClick();
    Intent dial = nextStarted(detail);
    assertEquals("tel:(503) 555-0101", dial.getDataString());
    detail.findViewById(R.id.btn_order_online).performClick();
    Intent order = nextStarted(detail);
    assertEquals(string(R.string.INTENT_MENU), order.getAction());
    assertEquals(server.getBaseUrl() + "/order/101", order.getStringExtra("locationUrl"));
    // The order URL is fetched from the stub server to check that it leads to a page for this
    // store with its menu.
    String page = new String(new java.net.URL(order.getStringExtra("locationUrl")).openStream().readAllBytes());
    assertTrue(page.contains("Order from Grill House Downtown, 120 Main Street, Portland"));
    assertTrue(page.contains("Classic Cheeseburger - $11.99"));

    BusinessLocation lakeOswego = AppSession.getInstance().getBusiness().getBusinessLocation().get(3);
    CustomMapStoreDetailActivity noHours = (CustomMapStoreDetailActivity) AppRun.start(
        new Intent(string(R.string.INTENT_STORE_DETAIL)).putExtra("EXTRA_MAP_BUSINESS_LOCATION", lakeOswego));
    // Lake Oswego is expected to have no opening hours, so the hours block is hidden.
    assertEquals(View.GONE, noHours.findViewById(R.id.layout_hours_operation).getVisibility());
    // The detail map is expected to hold only the one store's marker.
    assertEquals(1, map(noHours).getMarkers().size());
  }

  @Test public void favouriteStoreIsPickedOnceAndSavedOnTheServer() {
    Ui.signIn(server, "member@example.com", "secret123");
    CustomFavouriteLocation screen = org.robolectric.Robolectric.buildActivity(CustomFavouriteLocation.class).setup().get();
    ListView list = screen.findViewById(R.id.lv_fav_loc_list);
    // The favourites list first shows the nearest store, with street and city, state, ZIP on
    // separate lines.
    assertEquals("Grill House Beaverton", rows(list, R.id.tvStoreName).get(0));
    assertEquals("4500 SW Hall Boulevard\nBeaverton, OR, 97005", rows(list, R.id.tvAddressOfBusiness).get(0));
    // Sorting by name keeps Beaverton first and puts Vancouver last at index 5.
    screen.findViewById(R.id.btn_sort_name).performClick();
    assertEquals("Grill House Beaverton", rows(list, R.id.tvStoreName).get(0));
    assertEquals("Grill House Vancouver", rows(list, R.id.tvStoreName).get(5));

    // Done with nothing picked shows the no-location dialog, and back must not leave the screen,
    // so a favourite has to be chosen.
    screen.findViewById(R.id.btn_fav_loc_done).performClick();
    assertEquals(string(R.string.str_no_location), Ui.dialogMessage());
    screen.onBackPressed();
    assertFalse(screen.isFinishing());

    // The options menu is built by hand with a Robolectric menu before its search view is queried.
    screen.onCreateOptionsMenu(new org.robolectric.fakes.RoboMenu(screen));
    ((com.miguelcatalan.materialsearchview.MaterialSearchView) screen.findViewById(R.id.searchView)).setQuery("98660", false);
    // The ZIP code 98660 is expected to match only the Vancouver store.
    assertEquals(java.util.Arrays.asList("Grill House Vancouver"), rows(list, R.id.tvStoreName));
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    assertTrue(((android.widget.CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.favourite)).isChecked());

    android.net.ConnectivityManager cm = (android.net.ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, done must stop at the no-network dialog and not save.
    shadowOf(cm).setActiveNetworkInfo(null);
    screen.findViewById(R.id.btn_fav_loc_done).performClick();
    assertEquals(string(R.string.no_network_access), Ui.dialogMessage());
    shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
        android.net.NetworkInfo.State.CONNECTED));
    screen.findViewById(R.id.btn_fav_loc_done).performClick();
    AppRun.await(screen::isFinishing);
    JsonObject member = server.state().getAsJsonArray("users").get(0).getAsJsonObject();
    // The server and the session must both end up holding the picked store's id, 106, as the raw
    // favourites string.
    assertEquals("106", member.get("favourite_locations").getAsString());
    assertEquals("false", member.get("wants_menu_notifications").getAsString());
    assertEquals("106", AppSession.getInstance().getUser().getRawFavouriteLocations());
  }

  @Test public void geocodeRepliesParseAndStoreListsPutFavouritesFirstThenNearest() {
    // The address is trimmed and its inner runs of spaces become single plus signs. The query
    // parameters then follow in this order: address, sensor=false, key.
    assertTrue(com.galberia.geocode.GeocodeApi.buildGeocodeUrl("  97209   Portland ", "K")
        .endsWith("/maps/api/geocode/json?address=97209+Portland&sensor=false&key=K"));
    // The # and & characters are percent-encoded as %23 and %26, so they stay inside the address
    // value.
    assertTrue(com.galberia.geocode.GeocodeApi.buildGeocodeUrl("12 Main St #4 & Co", "K")
        .endsWith("/maps/api/geocode/json?address=12+Main+St+%234+%26+Co&sensor=false&key=K"));
    com.galberia.geocode.GeocodeResponse reply = com.galberia.geocode.GeocodeParser.parse(
        "{\"status\":\"OK\",\"results\":[{\"geometry\":{\"location\":{\"lat\":45.5,\"lng\":-122.6}}}]}");
    assertEquals("OK", reply.getStatus());
    assertEquals(-122.6, reply.getResults().get(0).getLongitude(), 0);
    // Malformed JSON is expected to give a response with a null status, not an exception.
    assertEquals(null, com.galberia.geocode.GeocodeParser.parse("{\"results\": [").getStatus());

    Ui.signIn(server, "member@example.com", "secret123");
    AppSession.getInstance().getUser().setFavouriteLocations("106,104");
    ArrayList<BusinessLocation> stores = AppSession.getInstance().getBusiness().getBusinessLocation();
    // Distances go to the stores in list order, and the last store gets none.
    String[] miles = {"2.5", "10", "0.7", "9.1", "17.5", null};
    for (int i = 0; i < stores.size(); i++) stores.get(i).setDistance(miles[i]);
    com.galberia.adapters.StoreListAdapter adapter = new com.galberia.adapters.StoreListAdapter(stores, stores, AppSession.getInstance());
    List<String> order = new ArrayList<>();
    // substring(12) drops the twelve characters of the Grill House prefix, so only the place names
    // are compared.
    adapter.setListener(shown -> { order.clear(); shown.forEach(l -> order.add(l.getName().substring(12))); });
    adapter.getFilter().filter("");
    AppRun.await(() -> !order.isEmpty());
    // Favourites 106 and 104 come first, with Lake Oswego at 9.1 miles before Vancouver, which has
    // no distance. The rest follow by numeric distance: 0.7, 2.5, 10 and 17.5. Because 10 sorts
    // after 2.5, the distances are not compared as text.
    assertEquals(java.util.Arrays.asList("Lake Oswego", "Vancouver", "Beaverton", "Downtown", "Pearl District", "Gresham"), order);
    order.clear();
    adapter.getFilter().filter("STREET");
    AppRun.await(() -> !order.isEmpty());
    // The upper-case query matches stores regardless of case. With a query, the expected order is
    // by distance alone, so Vancouver, with no distance, comes last even though it is a favourite.
    assertEquals(java.util.Arrays.asList("Downtown", "Pearl District", "Vancouver"), order);
  }
}
