#!/usr/bin/env bash
# Builds the host (JVM) stand-ins for the app's native libraries:
#   <outdir>/libcarnet_whisper.so  stand-in for carnet_whisper (whisper.cpp), from whisper.c
#   <outdir>/libcarnet_llama.so    stand-in for carnet_llama (llama.cpp), from llama.c
# They are not the real libraries and are not Android libraries: they are loaded by a desktop JVM
# through -Djava.library.path=<outdir>, so the Java bridges WhisperNative / LlmNative stay as
# they are.
#
# Usage: bash stubs/native/build.sh <outdir>
# Needs gcc and a JDK (the one `javac` belongs to, or $JAVA_HOME) for jni.h. Works on x86_64 and
# arm64 (plain C11, no architecture flags). A library newer than its source and this script is
# not rebuilt.
set -euo pipefail

if [ $# -ne 1 ]; then
    echo "usage: bash $0 <outdir>" >&2
    exit 2
fi
outdir=$1
here=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
script="$here/$(basename "${BASH_SOURCE[0]}")"
mkdir -p "$outdir"

cc=${CC:-gcc}
if ! command -v "$cc" >/dev/null 2>&1; then
    echo "build.sh: $cc not found" >&2
    exit 1
fi

# JDK home: from the real path of javac (…/bin/javac), else $JAVA_HOME.
jdk=""
if command -v javac >/dev/null 2>&1; then
    javac_path=$(readlink -f "$(command -v javac)")
    jdk=$(dirname "$(dirname "$javac_path")")
fi
if [ -z "$jdk" ] || [ ! -f "$jdk/include/jni.h" ]; then
    if [ -n "${JAVA_HOME:-}" ] && [ -f "$JAVA_HOME/include/jni.h" ]; then
        jdk=$JAVA_HOME
    else
        echo "build.sh: jni.h not found (looked in ${jdk:-?}/include and \$JAVA_HOME/include)" >&2
        exit 1
    fi
fi
inc="$jdk/include"
case "$(uname -s)" in
    Linux) plat="$inc/linux" ;;
    Darwin) plat="$inc/darwin" ;;
    *) plat="$inc/$(uname -s | tr '[:upper:]' '[:lower:]')" ;;
esac
if [ ! -f "$plat/jni_md.h" ]; then
    plat=$(dirname "$(find "$inc" -name jni_md.h -print -quit)")
fi

build() {
    local name=$1 src="$here/$2" out="$outdir/lib$1.so"
    if [ -f "$out" ] && [ "$out" -nt "$src" ] && [ "$out" -nt "$script" ]; then
        echo "build.sh: $out is up to date"
        return
    fi
    "$cc" -std=gnu11 -shared -fPIC -O2 -Wall -Wextra -Wno-unused-parameter \
        -I"$inc" -I"$plat" -o "$out.tmp" "$src" -lm -lpthread
    mv -f "$out.tmp" "$out"
    echo "build.sh: built $out ($name stand-in)"
}

build carnet_whisper whisper.c
build carnet_llama llama.c
