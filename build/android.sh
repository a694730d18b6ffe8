#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (called by pom.xml):
#   main   - unpacks the AARs, links the app's and their res/ with Debian's aapt (R sources and
#            target/resources.ap_) and puts their classes on the compile class path;
#   native - builds the native stand-in (stubs/native) for the JVM at $2;
#   test   - puts the test-only AARs' classes on the test class path and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target

unpack() { # unpack <aar folder> <classes folder>; prints each AAR's unpacked folder
    for aar in "$t/aar/$1"/*.aar; do
        local d="$t/aar/$1-x/$(basename "$aar" .aar)"
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        for jar in "$d/classes.jar" "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
        rm -f "$2/META-INF/MANIFEST.MF"
        echo "$d"
    done
}

case "$1" in
main)
    res=() packages=()
    mkdir -p "$t/classes" "$t/generated-sources/r"
    for d in $(unpack main "$t/classes"); do
        packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        [ -d "$d/res" ] || continue
        # aapt v1 reads neither <id name=..> nor a format on android: attrs, and wants @+id in files.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        res+=(-S "$d/res")
    done
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
        -A src/main/assets -0 webp -I /usr/share/android-framework-res/framework-res.apk \
        -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
    # The committed R classes of these packages hold the app's fixed ids.
    rm "$t/generated-sources/r/com/elterix/anime/sticker/R.java" \
        "$t/generated-sources/r/androidx/lifecycle/viewmodel/savedstate/R.java"
    ;;
native)
    mkdir -p "$t/native"
    gcc -shared -fPIC -I"$2/include" -I"$2/include/linux" -o "$t/native/libnative-lib.so" stubs/native/native-lib.c
    ;;
test)
    mkdir -p "$t/test-classes/com/android/tools"
    unpack test "$t/test-classes" > /dev/null
    printf '%s\n' "android_resource_apk=$t/resources.ap_" "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
        "android_custom_package=com.elterix.anime.sticker" > "$t/test-classes/com/android/tools/test_config.properties"
    ;;
esac
