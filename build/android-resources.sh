#!/usr/bin/env bash
# Build step (maven-antrun, generate-sources): puts each AAR's classes on the class path, has
# aapt make R and target/resources.ap_, and tells Robolectric where they are.
# Usage: build/android-resources.sh <target dir>
set -euo pipefail
target=$(cd "$1" && pwd)
root=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # unpack <aar> <dir for its contents> <dir for its classes>
    local name; name=$(basename "$1" .aar)
    if [ ! -d "$2/$name" ]; then
        mkdir -p "$2/$name"
        unzip -q -o "$1" -d "$2/$name"
    fi
    if [ -f "$2/$name/classes.jar" ]; then
        unzip -q -o "$2/$name/classes.jar" -d "$3"
    fi
}

res_args=(-S "$root/src/main/res")
packages=()
for aar in "$target"/aar/main/*.aar; do
    unpack "$aar" "$target/aar/main-x" "$target/classes"
    dir="$target/aar/main-x/$(basename "$aar" .aar)"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # the support library (there for Glide's classes) clashes with androidx's resources: classes only
    case "$package" in android.support.*|android.arch.*) continue;; esac
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=("$package")
done
for aar in "$target"/aar/test/*.aar; do
    [ -f "$target/aar/main/$(basename "$aar")" ] && continue
    unpack "$aar" "$target/aar/test-x" "$target/test-classes"
done
packages+=(com.quaviro.money_mob)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.quaviro.privacy
PROPS
