// Starts the app as a user would, under Robolectric, against the stand-in server: the manifest's
// launcher activity, then every screen it opens; prints the screen it stays on and its texts.
// Options: -Demail=... -Dpassword=... sign a member in first; -Dpng=FILE saves a picture.
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galberia.core.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.AppRun;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

  @Test public void launch() throws IOException {
    StubServer server = AppRun.startServer();
    try {
      if (System.getProperty("email") != null) {
        AppRun.saveSignedInUser(server, System.getProperty("email"), System.getProperty("password"));
      }
      AppSession app = AppSession.getInstance();
      Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      Activity screen = AppRun.follow(launch);
      System.out.println("SCREEN " + screen.getClass().getName());
      for (String text : AppRun.visibleTexts(screen)) {
        System.out.println("TEXT " + text);
      }
      String png = System.getProperty("png");
      if (png != null && !png.isEmpty()) {
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(png)) {
          picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + png);
      }
    } finally {
      server.stop();
    }
  }
}
