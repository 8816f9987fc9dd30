"""Stand-in server for running and testing Pelnetro without the real back end.

It stands in for the app's own web API (POST /api/splash, /api/login and
/api/place/store, multipart or urlencoded forms, raw token in "Authorization"),
for the alarm sounds those answers link to (GET /sounds/<name>.wav), and for the
OpenStreetMap Overpass interpreter (GET or POST /api/interpreter, query in "data").
State (users, added places) is kept in memory only, seeded from data.json and
ways.json beside this file; a restart forgets it.

Usage: python3 stubs/server/server.py PORT   (0 picks a free port)
"""
import io
import json
import math
import re
import secrets
import struct
import sys
import threading
import wave
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

HERE = Path(__file__).resolve().parent
DATA = json.loads((HERE / "data.json").read_text("utf-8"))
WAYS = json.loads((HERE / "ways.json").read_text("utf-8"))
SOUNDS = [c["sound"] for c in DATA["alarms"]]
USERS = {}  # facebook_id -> user
LOCK = threading.Lock()  # guards USERS and the places in DATA
MSG = {  # (English, Arabic)
    "auth": ("Please log in again", "يرجى تسجيل الدخول مرة أخرى"),
    "fb": ("facebook_id is required", "معرّف فيسبوك مطلوب"),
    "type": ("Unknown place type", "نوع المكان غير معروف"),
    "place": ("name, lat and long are required", "الاسم وخط العرض وخط الطول مطلوبة"),
}


def fail(code, key, en):
    return code, {"error": MSG[key][0 if en else 1]}


def named(obj, en):
    """Copy of obj with "name" set from name_en or name_ar."""
    return dict(obj, name=obj["name_en" if en else "name_ar"])


def place_out(p, t, en):
    return dict(named(p, en), type=t["id"], type_name=named(t, en)["name"])


def metres(a, b):
    """Haversine distance between two (lat, lng) points."""
    la1, lo1, la2, lo2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(h))


def tone(i):
    """0.5 s sine WAV, 8 kHz 16-bit mono; pitch differs per sound."""
    f, buf = 440 + 110 * i, io.BytesIO()
    with wave.open(buf, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(8000)
        w.writeframes(struct.pack("<4000h", *(int(12000 * math.sin(2 * math.pi * f * n / 8000)) for n in range(4000))))
    return buf.getvalue()


def splash(en, host):
    with LOCK:
        types = [dict(named(t, en), places=[place_out(p, t, en) for p in t["places"]]) for t in DATA["types"]]
    alarms = []
    for c in DATA["alarms"]:
        cat = named(c, en)
        url = "http://%s/sounds/%s.wav" % (host, cat.pop("sound"))
        cat["alarms"] = [dict(cat, type=c["id"], sound=url)]
        alarms.append(cat)
    return 200, {"settings": named(DATA["settings"], en), "types": types, "alarms": alarms}


def login(f, en, token):
    fb = f.get("facebook_id", "").strip()
    if not fb:
        return fail(422, "fb", en)
    with LOCK:
        user = USERS.get(fb)
        if user is None:
            user = USERS[fb] = {"id": str(len(USERS) + 1), "name": f.get("name", ""), "email": "",
                                "api_token": secrets.token_hex(20)}
        return 200, {"token": user["api_token"], "user": dict(user)}


def store(f, en, token):
    name, lat, lng = (f.get(k, "").strip() for k in ("name", "lat", "long"))
    try:
        ok = name and abs(float(lat)) <= 90 and abs(float(lng)) <= 180
    except ValueError:
        ok = False
    with LOCK:
        user = next((u for u in USERS.values() if u["api_token"] == token), None)
        t = next((t for t in DATA["types"] if t["id"] == f.get("type")), None)
        if user is None:
            return fail(401, "auth", en)
        if t is None:
            return fail(422, "type", en)
        if not ok:
            return fail(422, "place", en)
        new_id = 1 + max((int(p["id"]) for x in DATA["types"] for p in x["places"]), default=0)
        p = {"id": str(new_id), "lat": lat, "long": lng, "name_ar": name, "name_en": name, "user_id": user["id"]}
        t["places"].append(p)
        return 200, {"action": "stored", "place": place_out(p, t, en)}


def overpass(q):
    m = re.search(r"around:\s*(\d+(?:\.\d+)?)\s*,\s*(-?\d+(?:\.\d+)?)\s*,\s*(-?\d+(?:\.\d+)?)", q)
    if not m or abs(float(m[2])) > 90 or abs(float(m[3])) > 180:
        return 400, {"error": "bad query: expected around:RADIUS,LAT,LNG"}
    at, need = (float(m[2]), float(m[3])), re.search(r'\[\s*"?maxspeed"?\s*\]', q)
    hits = []
    for w in WAYS:
        d = min(metres(at, n) for n in w["nodes"])
        if d <= float(m[1]) and (not need or "maxspeed" in w["tags"]):
            hits.append((d, {"type": "way", "id": w["id"], "tags": w["tags"]}))
    hits.sort(key=lambda h: h[0])
    return 200, {"elements": [e for _, e in hits]}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def form(self):
        """Fields from the URL query plus a multipart or urlencoded body (first value wins per part)."""
        url = urlsplit(self.path)
        f = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        ctype = self.headers.get("Content-Type", "").lower()
        m = re.search(r'boundary="?([^";]+)', self.headers.get("Content-Type", ""))
        if ctype.startswith("multipart/form-data") and m:
            for part in body.split(b"--" + m.group(1).encode())[1:-1]:
                head, _, value = part.partition(b"\r\n\r\n")
                name = re.search(rb'[;\s]name="([^"]*)"', head)
                if name:
                    f[name.group(1).decode()] = value[:-2].decode("utf-8", "replace")  # drop CRLF before boundary
        elif ctype.startswith("application/x-www-form-urlencoded"):
            f.update((k, v[0]) for k, v in parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items())
        return url.path, f

    def route(self, method):
        path, f = self.form()
        en = f.get("lang") == "0"
        sound = re.fullmatch(r"/sounds/(\w+)\.wav", path)
        if path == "/api/interpreter":
            return self.send(*overpass(f.get("data", "")))
        if method == "GET" and sound and sound[1] in SOUNDS:
            return self.send(200, tone(SOUNDS.index(sound[1])), "audio/wav")
        if method == "POST" and path == "/api/splash":
            return self.send(*splash(en, self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port))
        api = {"/api/login": login, "/api/place/store": store}.get(path)
        if method == "POST" and api:
            return self.send(*api(f, en, self.headers.get("Authorization", "").strip()))
        self.send(404, {"error": "not found"})

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")


if __name__ == "__main__":
    if len(sys.argv) != 2:
        sys.exit("usage: python3 server.py PORT")
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("listening on http://127.0.0.1:%d/" % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
