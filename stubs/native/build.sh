#!/usr/bin/env bash
# Builds the native stand-in (stubs/native/devcloudnative.c) into $1/libdevcloudnative.so against the JDK's jni.h.
set -euo pipefail
out=$1
here=$(cd "$(dirname "$0")" && pwd)
jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$out"
lib="$out/libdevcloudnative.so"
if [ ! -f "$lib" ] || [ "$here/devcloudnative.c" -nt "$lib" ]; then
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$lib" "$here/devcloudnative.c" -lpthread
fi
