#!/usr/bin/env bash
# 构建入口：先取出 AAR 里的 classes.jar（PhotoView、androidx.test monitor），再运行 Maven。
# 用法：bash build.sh test
set -e
cd "$(dirname "$0")"
# clean 会删掉 target/aar，所以先做
if [ "${1:-}" = clean ]; then mvn -B -q clean; shift; fi
mvn -B -q dependency:copy@aars
for a in photoview monitor; do
    mkdir -p target/aar/$a
    unzip -o -q -d target/aar/$a target/aar/$a.aar classes.jar
done
exec mvn -B "$@"
