#!/bin/bash
# Unzips each AAR copied by maven-dependency-plugin into a folder of its own, then puts its
# classes on the class path: main AARs into target/classes, test-only AARs into target/test-classes.
set -e
target=$1
for scope in main test; do
    if [ "$scope" = main ]; then out=$target/classes; else out=$target/test-classes; fi
    mkdir -p "$out"
    for aar in "$target"/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$out" -x 'META-INF/*'; fi
        done
    done
done
