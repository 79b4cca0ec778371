#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml). It writes under target/gen:
#   src/            the sources to compile: src/main/java and stubs/java, less build/left-out.txt
#                   (and stubs/resources copied to target/classes)
#   r/, app.ap_     R classes and compiled resources from aapt (app, named packages, each AAR)
#   native/         libFMP.so and libNimbleCppBridge.so, the native engine's stand-in (stubs/native)
#   test-resources/ Robolectric's test_config.properties, pointing at the compiled resources
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
gen=target/gen
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$gen/src" "$gen/r" "$gen/aar"
mkdir -p "$gen/src" "$gen/r" "$gen/aar" "$gen/native" "$gen/test-resources/com/android/tools" target/classes

# 1. Sources, less the files that stay out of the build (one path a line, # for comments).
grep -v '^\s*\(#\|$\)' build/left-out.txt | sed 's/\s*$//' | sort > "$gen/left-out"
for tree in src/main/java stubs/java; do
    [ -d "$tree" ] || continue
    (cd "$tree" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | sort |
    while read -r f; do
        if ! grep -qxF "$tree/$f" "$gen/left-out"; then
            mkdir -p "$gen/src/$(dirname "$f")"
            ln -sf "$root/$tree/$f" "$gen/src/$f"
        fi
    done
done

# Stand-ins' own settings and data files go on the class path.
[ -d stubs/resources ] && cp -r stubs/resources/. target/classes/

# 2. AARs: classes to target/classes, res to aapt, manifest package to --extra-packages.
res_args=(-S src/main/res)
packages=com.callalin.fcom:io.lorralor.sharedmodule:io.lorralor.sdk.common:com.callalin.platform.ui
for aar in target/aars/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$gen/aar/$name"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*' 2>&1 | grep -v '^caution' || true
    # Kotlin finds a library's top-level functions (extensions) through its module file.
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d target/classes >/dev/null 2>&1 || true
    # support-compat's resources clash with androidx core's: its classes only.
    case "$name" in support-compat-*) continue ;; esac
    # aapt 1 can't compile material's time-picker layouts (forward @id references, constraintlayout 2
    # attributes); nothing here shows a time picker.
    case "$name" in material-*) rm -f "$dir"/res/layout*/material_*timepicker*.xml "$dir"/res/layout*/material_clock_period_toggle*.xml ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages="$packages:$pkg"
    fi
done

# 3. Resources.
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" -I "$framework" \
    -J "$gen/r" -F "$gen/app.ap_" --extra-packages "$packages"

# 4. The native engine's stand-in, for this machine's architecture.
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for lib in FMP NimbleCppBridge; do
    gcc -shared -fPIC -O1 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
        stubs/native/stand-in.c stubs/native/"$lib".c -o "$gen/native/lib$lib.so"
done

# 5. Robolectric reads the compiled resources, the manifest and the assets.
cat > "$gen/test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$root/$gen/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
PROPS
