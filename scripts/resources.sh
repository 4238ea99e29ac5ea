#!/usr/bin/env bash
# Unpacks the AARs Maven copied, links the app's and their resources with Debian's aapt into R
# classes (the app, its .activity package, com.galberia and every AAR package), and writes
# Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar-x $t/generated-sources/r && mkdir -p $t/aar-x $t/generated-sources/r $t/classes/android/content $t/test-classes/com/android/tools
# The compiler rebuilds only sources newer than their classes, and R's ids are inlined: drop the
# classes of this project's own sources so that every build compiles them against the new R.
for root in src/main/java stubs/src src/test/java stubs/server stubs/launcher; do
  out=$t/classes; case $root in src/test/*|stubs/server|stubs/launcher) out=$t/test-classes;; esac
  [ -d $root ] && (cd $root && find . -name '*.java') | while read -r f; do rm -f "$out/${f%.java}.class" "$out/${f%.java}"\$*.class; done
done
res=(-S src/main/res); pkgs=(com.ak.app.gyukaku.activity com.galberia)
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar); mkdir -p "$d"; (cd "$d" && unzip -qo "$OLDPWD/$aar")
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "$OLDPWD/$d/classes.jar" -x 'META-INF/*' >/dev/null 2>&1)
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I $fw \
  -J $t/generated-sources/r -F $t/resources.apk --extra-packages "$(IFS=:; printf '%s' "${pkgs[*]}")"
# javac sees Context as the public SDK has it: without the hidden getUser(), which AppSession's
# getUser() would clash with. The copies leave target/classes again after the tests compile.
all=$1/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
(cd $t && unzip -qo "$all" android/content/Context.class android/content/ContextWrapper.class -d hidden)
for c in Context ContextWrapper; do
  java scripts/StripMethod.java $t/hidden/android/content/$c.class $t/classes/android/content/$c.class getUser '()Landroid/os/UserHandle;'
done
# The next build copies the AARs afresh, so none of an earlier dependency version stays.
rm -rf $t/aar
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=com.ak.app.gyukaku
P
