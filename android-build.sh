#!/bin/sh
# Does, for a plain Maven build, what the Android Gradle plugin does before javac:
#  1. unpacks every AAR that Maven resolved (list in target/aars.txt, written by
#     maven-dependency-plugin:list) and puts its classes into target/classes
#     (test-scoped AARs into target/test-classes), since Maven puts no AAR on a class path;
#  2. merges the AAR manifests into the app manifest (AGP's own manifest merger, from Maven Central);
#  3. links app + library resources with aapt (v1, Debian) against the API 29 framework-res.apk,
#     writes R.java for the app and an R for each library package;
#  4. writes com/android/tools/test_config.properties so Robolectric finds manifest and resources.
# Called by exec-maven-plugin in generate-sources, from the project directory; $1 = merger class path.
# Adapted from ../shared/android-build/ (the recipe of BUILD-NOTES.md).
set -eu
MERGER_CP=$1
PKG=com.renvedor.hailo.driver
FW=/usr/share/android-framework-res/framework-res.apk
T=target A=target/aar GEN=target/generated-sources/r
command -v aapt >/dev/null && [ -f $FW ] || { echo "needs: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf $A $GEN $T/ids
mkdir -p $A $GEN $T/classes $T/test-classes/com/android/tools $T/ids/res/values
LIBS= RES= PKGS=

# 1. AARs: lines of target/aars.txt look like "   group:artifact:aar:version:scope:/path/x.aar"
sed -n 's/^ *\([^:]*\):\([^:]*\):aar:[^:]*:\([a-z]*\):\([^ ]*\).*/\1.\2 \3 \4/p' $T/aars.txt > $T/aars.lst
while read name scope file; do
  d=$A/$name out=$T/classes
  [ "$scope" = test ] && out=$T/test-classes
  unzip -q -o "$file" -d $d
  for jar in $d/classes.jar $d/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qq -o "$jar" -x 'META-INF/services/*' 'module-info.class' 'META-INF/versions/*' -d $out 2>/dev/null || [ $? -eq 11 ]
    for s in $(unzip -Z1 "$jar" 'META-INF/services/*' 2>/dev/null | grep -v '/$'); do   # append, never overwrite
      mkdir -p $out/META-INF/services; unzip -p "$jar" "$s" >> $out/$s; echo >> $out/$s
    done
  done
  LIBS="$LIBS:$d/AndroidManifest.xml"
  if [ -d $d/res ]; then
    # aapt v1 does not know AAPT2's <id name=".."/> shorthand, nor formats given to android: attrs, nor
    # API 31's android:lStar (core 1.9): an app attr keeps its R field name, and no XML sets it
    find $d/res -path '*/values*/*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
         -e 's|<attr format="[^"]*" name="android:\([^"]*\)"|<attr name="android:\1"|g' \
         -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' {} +
    RES="$RES -S $d/res"
  fi
  [ -s $d/R.txt ] && PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done < $T/aars.lst

# aapt v1 rejects @id/x before some @+id/x declares it (AAPT2 allows it): declare every id up front
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' src/main/res $A/*/res 2>/dev/null | sed -E 's|@\+?id/||' | sort -u | sed 's|.*|<item type="id" name="&"/>|'
  echo '</resources>'; } > $T/ids/res/values/ids.xml

# 2. manifest merge (placeholders such as ${applicationId} are filled from PACKAGE)
java -cp "$MERGER_CP" com.android.manifmerger.Merger --main src/main/AndroidManifest.xml --libs "${LIBS#:}" \
     --property PACKAGE=$PKG --remove-tools-declarations --out $T/AndroidManifest.xml

# 3. resources: app res first (it wins), then the libraries
ASSETS=; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml -S src/main/res $RES -S $T/ids/res \
     $ASSETS -I $FW -J $GEN -F $T/resources.ap_
# Library R classes: subclasses of the app's R classes (static fields are inherited), so each
# library's code finds its R.<type>.<name> with the app's final ids; app R keeps final constants.
R=$GEN/$(echo $PKG | tr . /)/R.java
TYPES=$(sed -n 's/^ *public static final class \([a-z_]*\) {.*/\1/p' $R)
sed -i 's/public static final class/public static class/' $R
for p in $(echo $PKGS | tr ' ' '\n' | sort -u | grep -vx $PKG); do
  mkdir -p $GEN/$(echo $p | tr . /)
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $PKG.R.$t {}"; done; echo "}"; } > $GEN/$(echo $p | tr . /)/R.java
done

# 4. Robolectric's build-system API: where the merged manifest and the resource APK are
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
EOF
