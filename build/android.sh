#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes into target/classes, or target/test-classes for
# test-scoped ones; their res kept per library) and runs aapt: R.java for the app and for each
# library package, and the resource apk that Robolectric loads.
set -e
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(); pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for a in $T/aar-files/$scope/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar); d=$T/aar/$n
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$a")
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd $out && jar xf "$OLDPWD/$j"); done
    fi
    if [ $scope = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
pkgs+=(com.dravevo.core)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r ${extra:+--extra-packages "$extra"} \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.netvmeet
EOT
