#!/usr/bin/env bash
# Installs React Native 0.63.4's Android library (AAR + POM), which ships inside the npm package
# react-native@0.63.4 and is on no Maven registry, into the local Maven repository (~/.m2) as
# com.facebook.react:react-native:0.63.4:aar. Does nothing when it is already installed.
set -euo pipefail

VERSION=0.63.4
REPO="${MAVEN_REPO:-$HOME/.m2/repository}"
TARGET="$REPO/com/facebook/react/react-native/$VERSION/react-native-$VERSION.aar"

if [ -f "$TARGET" ]; then
    echo "react-native $VERSION already in $REPO"
    exit 0
fi

WORK="$(mktemp -d)"
trap 'rm -rf "$WORK"' EXIT

( cd "$WORK" && npm pack --silent "react-native@$VERSION" >/dev/null )
DIR="package/android/com/facebook/react/react-native/$VERSION"
tar -xzf "$WORK/react-native-$VERSION.tgz" -C "$WORK" "$DIR/react-native-$VERSION.aar" "$DIR/react-native-$VERSION.pom"

mvn -q -B install:install-file \
    -Dfile="$WORK/$DIR/react-native-$VERSION.aar" \
    -DpomFile="$WORK/$DIR/react-native-$VERSION.pom" \
    -Dpackaging=aar \
    ${MAVEN_REPO:+-DlocalRepositoryPath="$MAVEN_REPO"}

echo "installed react-native $VERSION into $REPO"
