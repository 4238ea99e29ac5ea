// Stand-in for android-gif-drawable's listener (the served library decodes in native Android code
// that a JVM cannot load).
package pl.droidsonroids.gif;

public interface AnimationListener {
  void onAnimationCompleted(int loopNumber);
}
