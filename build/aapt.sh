#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): unpacks each AAR, puts each unpacked AAR's classes into target/classes,
# and makes R for the app and for each AAR package with Debian's aapt, with the resource table in target/devcloudmobile.ap_.
set -euo pipefail
aars=$1; gen=$2; target=$3; framework=$4
mkdir -p "$gen" "$target/classes"
res_args=(); pkgs=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"

  name=$(basename "$dir")
  case "$name" in androidx.test.monitor) continue ;; esac   # test-only: put on the test class path by the pom
  if [ -f "$dir/classes.jar" ] && [ ! -f "$target/classes/.aar-$name" ]; then
    unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && { unzip -qo "$lib" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }; done
    touch "$target/classes/.aar-$name"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" -F "$target/devcloudmobile.ap_"
# The native stand-in (stubs/native), when it is there
if [ -d stubs/native ]; then bash stubs/native/build.sh "$target/native"; fi
