#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied out: unpacks them, puts their classes
# on the class paths, links the app's and the AARs' resources with aapt into R and a resource package, and
# writes the config by which Robolectric finds them. Arguments: project root, build folder.
set -euo pipefail
base=$1 target=$2
manifest=$base/src/main/AndroidManifest.xml

unjar() { # folder of AARs, class folder
    mkdir -p "$2"
    [ -d "$1" ] || return 0
    find "$1" -name '*.aar' | while read -r aar; do
        mkdir -p "${aar%.aar}" && (cd "${aar%.aar}" && jar xf "$aar")
        find "${aar%.aar}" -name '*.jar' | while read -r jar; do (cd "$2" && jar xf "$jar"); done
    done
}
unjar "$target/aars" "$target/classes"
unjar "$target/test-aars" "$target/test-classes"

res=(-S "$base/src/main/res") packages=()
for aar in $(find "$target/aars" -name AndroidManifest.xml -printf '%h\n' | sort); do
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$manifest" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=de.cyrinix.cdjandroid2
EOF
