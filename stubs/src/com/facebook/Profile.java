// Stand-in for the Facebook SDK's Profile (the SDK is not served by any registry reached here):
// the names of the Facebook account signed in on the device, which a run sets.
package com.facebook;

public class Profile {
  private static Profile current;
  private final String firstName;
  private final String lastName;

  public Profile(String firstName, String lastName) {
    this.firstName = firstName;
    this.lastName = lastName;
  }

  public static Profile getCurrentProfile() {
    return current;
  }

  public static void setCurrentProfile(Profile profile) {
    current = profile;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }
}
