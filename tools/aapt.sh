#!/bin/sh
# Unpacks each AAR that Maven copied to target/aar: its classes go to target/classes (those of the
# test libraries in target/aar/test to target/test-classes), so that they are on the compile and test class
# paths. Then makes R (for the app and for every library package) and the resource table with
# Debian's aapt, from src/main/res, src/main/assets and the res of every AAR, and writes
# Robolectric's test_config.properties. Run by Maven in generate-sources.
set -e
base="$1"
target="${2:-$base/target}"
mkdir -p "$target/classes" "$target/test-classes"
for aar in "$target"/aar/*.aar "$target"/aar/test/*.aar; do
    dir="${aar%.aar}"
    [ -f "$dir/classes.jar" ] && continue
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    classes="$target/classes"
    [ "$(dirname "$dir")" = "$target/aar/test" ] && classes="$target/test-classes"
    (cd "$classes" && jar xf "$dir/classes.jar" && for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && jar xf "$lib"; done; rm -rf META-INF)
done
res_args="-S $base/src/main/res"
packages=""
for dir in "$target"/aar/*/ "$target"/aar/test/*/; do
    [ -d "$dir/res" ] && res_args="$res_args -S $dir/res"
    [ -f "$dir/AndroidManifest.xml" ] || continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && [ -d "$dir/res" ] && packages="$packages${packages:+:}$package"
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
assets=""
[ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" $res_args $assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=uk.hd.video.player
PROPS
