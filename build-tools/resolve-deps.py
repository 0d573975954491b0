#!/usr/bin/env python3
"""Prints the flat, pinned dependency closure for pom.xml (run by hand, not by the build).

Maven cannot resolve the published POMs of Google's AARs as they are (exact version ranges clash,
KMP "-android" artifacts are referenced without <type>aar</type>), so pom.xml lists the whole
closure flat, each entry with a *:* exclusion; the highest requested version wins, as in Gradle.
Usage: resolve-deps.py main g:a:v ... -- test g:a:v ...   (POMs are fetched with mvn into ~/.m2)
"""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

M2 = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"

def pom_path(g, a, v):
    return os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.pom")

def fetch(gavs):
    need = [x for x in gavs if not os.path.exists(pom_path(*x))]
    if not need:
        return
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                   f"</exclusion></exclusions></dependency>" for g, a, v in need)
    d = tempfile.mkdtemp()
    with open(os.path.join(d, "pom.xml"), "w") as f:
        f.write(f"<project xmlns='http://maven.apache.org/POM/4.0.0'><modelVersion>4.0.0</modelVersion>"
                f"<groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>{deps}"
                f"</dependencies></project>")
    subprocess.run(["mvn", "-q", "-f", os.path.join(d, "pom.xml"), "dependency:resolve"], stdout=sys.stderr)
    for x in need:  # one at a time where the batch failed
        if not os.path.exists(pom_path(*x)):
            subprocess.run(["mvn", "-q", "dependency:get", f"-Dartifact={x[0]}:{x[1]}:{x[2]}:pom",
                            "-Dtransitive=false"], stdout=sys.stderr)

def text(e, tag):
    c = e.find(NS + tag)
    return c.text.strip() if c is not None and c.text else None

cache = {}
def model(g, a, v):
    """Returns (packaging, props, managed {(g,a): v}, deps [(g,a,v,scope,optional,type)])."""
    key = (g, a, v)
    if key in cache:
        return cache[key]
    fetch([key])
    root = ET.parse(pom_path(g, a, v)).getroot()
    props, managed = {}, {}
    par = root.find(NS + "parent")
    if par is not None:
        pg, pa, pv = text(par, "groupId"), text(par, "artifactId"), text(par, "version")
        _, pprops, pman, _ = model(pg, pa, pv)
        props.update(pprops); managed.update(pman)
    props.update({"project.version": v, "project.groupId": g, "pom.version": v, "version": v,
                  "project.parent.version": text(par, "version") if par is not None else v})
    pe = root.find(NS + "properties")
    if pe is not None:
        for c in pe:
            props[c.tag.replace(NS, "")] = (c.text or "").strip()
    def sub(s):
        for _ in range(5):
            if s and "${" in s:
                s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
        return s
    dm = root.find(f"{NS}dependencyManagement/{NS}dependencies")
    if dm is not None:
        for d in dm:
            dg, da, dv = sub(text(d, "groupId")), sub(text(d, "artifactId")), sub(text(d, "version"))
            if text(d, "scope") == "import":
                managed.update(model(dg, da, clean(dv))[2])
            elif dv:
                managed[(dg, da)] = clean(dv)
    deps = []
    de = root.find(f"{NS}dependencies")
    if de is not None:
        for d in de:
            dg, da = sub(text(d, "groupId")), sub(text(d, "artifactId"))
            dv = sub(text(d, "version")) or managed.get((dg, da))
            deps.append((dg, da, clean(dv), text(d, "scope") or "compile", text(d, "optional") == "true"))
    res = (text(root, "packaging") or "jar", props, managed, deps)
    cache[key] = res
    return res

def clean(v):
    if not v:
        return v
    v = v.strip("[]() ")
    return v.split(",")[0].strip() or v

def vkey(v):
    return [int(p) if p.isdigit() else -1 for p in re.split(r"[.\-]", v)]

def closure(roots, chosen):
    queue = list(roots)
    while queue:
        fetch(queue)
        nxt = []
        for g, a, v in queue:
            old = chosen.get((g, a))
            if old and vkey(old) >= vkey(v):
                continue
            chosen[(g, a)] = v
            for dg, da, dv, scope, opt in model(g, a, v)[3]:
                if scope in ("compile", "runtime") and not opt and dv:
                    nxt.append((dg, da, dv))
        queue = nxt
    return chosen

args = sys.argv[1:]
split = args.index("--")
main_roots = [tuple(x.split(":")) for x in args[1:split]]
test_roots = [tuple(x.split(":")) for x in args[split + 2:]]
main = closure(main_roots, {})
both = closure(test_roots, dict(main))
for (g, a), v in sorted(both.items()):
    if (g, a) in main:
        v = max(v, main[(g, a)], key=vkey)
    pkg = model(g, a, v)[0]
    if pkg == "pom":
        continue
    scope = "" if (g, a) in main else "<scope>test</scope>"
    typ = "<type>aar</type>" if pkg == "aar" else ""
    print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}{scope}"
          f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
