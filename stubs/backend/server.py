# Local stand-in for every web host the app talks to (they are unreachable from here).
# One process serves plain HTTP on port 80 and HTTPS on port 443 of one IP, whatever the host
# name asked for. State: every stubs/backend/data/*.json (JSON objects, top-level keys merged)
# loaded once into the dict `state`, kept in memory. Routes: every stubs/backend/routes/*.py
# defines ROUTES = [(path_regex, handler), ...]; handler(req) returns a str (sent as is),
# a dict/list (sent as JSON), bytes, a (status, body) or (status, body, content_type) tuple,
# or None to let the next route with a matching path try. Standard library only.
# Usage: python3 server.py [--ip 127.0.0.1] [--http 80] [--https 443] [--cert C] [--key K]
import argparse, email.parser, email.policy, glob, importlib, json, os, re, ssl, sys
import threading, traceback, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.RLock()
state = {}
routes = []


def log(*parts):
    print(*parts, flush=True)


def load_state():
    for path in sorted(glob.glob(os.path.join(HERE, "data", "*.json"))):
        with open(path, encoding="utf-8") as f:
            state.update(json.load(f))


def load_routes():
    sys.path.insert(0, os.path.join(HERE, "routes"))
    for path in sorted(glob.glob(os.path.join(HERE, "routes", "*.py"))):
        module = importlib.import_module(os.path.splitext(os.path.basename(path))[0])
        for regex, handler in getattr(module, "ROUTES", []):
            routes.append((re.compile(regex), handler))


class Request:
    """What a handler gets. fields = query merged with the posted form/JSON (posted wins)."""

    def __init__(self, method, host, path, query, headers, body):
        self.method, self.host, self.path, self.headers, self.body = method, host, path, headers, body
        self.raw_query = query
        self.query = {k: v[-1] for k, v in urllib.parse.parse_qs(query, keep_blank_values=True).items()}
        self.form, self.files, self.file_list, self.json = {}, {}, [], None
        ctype = headers.get("Content-Type", "")
        if body and ctype.startswith("multipart/form-data"):
            self._multipart(ctype, body)
        elif body and (ctype.startswith("application/json") or body.lstrip()[:1] in (b"{", b"[")):
            try:
                self.json = json.loads(body.decode("utf-8"))
            except ValueError:
                self.json = None
            if isinstance(self.json, dict):
                self.form = {k: v if isinstance(v, str) else json.dumps(v) for k, v in self.json.items()}
        elif body:
            text = body.decode("utf-8", "replace")
            self.form = {k: v[-1] for k, v in urllib.parse.parse_qs(text, keep_blank_values=True).items()}
        self.fields = dict(self.query, **self.form)
        self.state = state

    def _multipart(self, ctype, body):
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
        for part in msg.iter_parts():
            name = part.get_param("name", header="content-disposition")
            data = part.get_payload(decode=True) or b""
            if part.get_filename() is not None:
                self.file_list.append((name, part.get_filename(), data))
                self.files.setdefault(name, (part.get_filename(), data))
            else:
                self.form[name] = data.decode(part.get_content_charset() or "utf-8", "replace")

    def get(self, name, default=""):
        """A field's value, or default when it is missing."""
        return self.fields.get(name, default)


class Handler(BaseHTTPRequestHandler):
    server_version = "stub-backend"

    def do_GET(self):
        self.handle_any()

    do_POST = do_PUT = do_DELETE = do_GET

    def do_HEAD(self):
        # Reachability probe: 200 when some route serves the path, without running a handler.
        path = urllib.parse.urlsplit(self.path).path
        self.send(200 if any(r.fullmatch(path) for r, _ in routes) else 404, b"", "text/html", head=True)

    def handle_any(self):
        url = urllib.parse.urlsplit(self.path)
        body = self.read_body()
        host = (self.headers.get("Host") or "").split(":")[0]
        req = Request(self.command, host, url.path, url.query, self.headers, body)
        answer = None
        try:
            with LOCK:
                for regex, handler in routes:
                    if regex.fullmatch(url.path):
                        answer = handler(req)
                        if answer is not None:
                            break
        except Exception:
            log("ERROR", self.command, host, url.path, req.fields, "\n" + traceback.format_exc())
            return self.reply((500, {"error": "stub server error, see server.log"}))
        if answer is None:
            log("UNSERVED", self.command, host, url.path, json.dumps(req.fields),
                "files:", [f[:2] for f in req.file_list])
            answer = (404, {"error": "no stub for " + url.path})
        self.reply(answer)

    def read_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline().strip():
                        pass
                    return body
                body += self.rfile.read(size)
                self.rfile.readline()
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length else b""

    def reply(self, answer):
        status, ctype = 200, None
        if isinstance(answer, tuple):
            status, answer, ctype = (answer + (None,))[:3]
        if isinstance(answer, (dict, list)):
            data, ctype = json.dumps(answer).encode(), ctype or "application/json"
        elif isinstance(answer, bytes):
            data, ctype = answer, ctype or "application/octet-stream"
        else:
            data, ctype = str(answer).encode(), ctype or "text/html; charset=utf-8"
        self.send(status, data, ctype)

    def send(self, status, data, ctype, head=False):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if not head:
            self.wfile.write(data)

    def log_message(self, fmt, *args):
        log("%s %s" % (self.headers.get("Host") if hasattr(self, "headers") and self.headers else "-",
                       fmt % args))


def main():
    p = argparse.ArgumentParser()
    p.add_argument("--ip", default="127.0.0.1")
    p.add_argument("--http", type=int, default=80)
    p.add_argument("--https", type=int, default=443)
    p.add_argument("--cert", default="target/stubs/cert.pem")
    p.add_argument("--key", default="target/stubs/key.pem")
    a = p.parse_args()
    load_state()
    load_routes()
    http = ThreadingHTTPServer((a.ip, a.http), Handler)
    https = ThreadingHTTPServer((a.ip, a.https), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(a.cert, a.key)
    # The handshake runs lazily in each connection's own thread, not in the accept loop.
    https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    for server in (http, https):
        server.daemon_threads = True
        threading.Thread(target=server.serve_forever, daemon=True).start()
    log("stub backend on %s:%d (http) and :%d (https), %d routes, state keys: %s"
        % (a.ip, a.http, a.https, len(routes), sorted(state)))
    threading.Event().wait()


if __name__ == "__main__":
    main()
