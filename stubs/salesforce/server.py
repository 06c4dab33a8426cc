"""Stand-in for the Salesforce REST API: issues a token for the credentials in ../settings.json
(refusing others) and answers SOQL queries from the JSON files beside it (opportunities.json,
accounts.json), honouring the FROM object, the lastmodifiedDate bound and the true/false
conditions of the query."""
import json
import re
import secrets
import sys
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlparse

HERE = Path(__file__).parent
SETTINGS = json.loads((HERE.parent / "settings.json").read_text())["salesforce"]
FILES = {"opportunity": "opportunities.json", "account": "accounts.json"}
tokens = set()


def parse_time(text):
    return datetime.strptime(text[:19], "%Y-%m-%dT%H:%M:%S")


def run_query(query):
    # Sub-selects name related lists; the object queried is the FROM outside all parentheses.
    outer = re.sub(r"\([^()]*\)", "", query)
    match = re.search(r"\bfrom\s+(\w+)(.*)$", outer, re.IGNORECASE | re.DOTALL)
    if not match or match.group(1).lower() not in FILES:
        return None
    records = json.loads((HERE / FILES[match.group(1).lower()]).read_text())
    where = match.group(2)
    bound = re.search(r"lastmodifiedDate\s*>\s*(\S+)", where, re.IGNORECASE)
    if bound:
        records = [r for r in records if parse_time(r["LastModifiedDate"]) > parse_time(bound.group(1))]
    for field, value in re.findall(r"(\w+)\s*=\s*(true|false)", where, re.IGNORECASE):
        records = [r for r in records if r.get(field, False) == (value.lower() == "true")]
    return records


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        url = urlparse(self.path)
        params = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path != SETTINGS["authPath"]:
            return self.answer(404, {"error": "not_found"})
        expected = {"grant_type": "password", "client_id": SETTINGS["clientId"],
                    "client_secret": SETTINGS["clientSecret"], "username": SETTINGS["userName"],
                    "password": SETTINGS["password"]}
        if any(params.get(k) != v for k, v in expected.items()):
            return self.answer(400, {"error": "invalid_grant", "error_description": "authentication failure"})
        token = secrets.token_hex(16)
        tokens.add(token)
        self.answer(200, {"access_token": token, "token_type": "Bearer"})

    def do_GET(self):
        url = urlparse(self.path)
        if url.path != SETTINGS["queryPath"]:
            return self.answer(404, {"error": "not_found"})
        if self.headers.get("Authorization", "").removeprefix("Bearer ") not in tokens:
            return self.answer(401, [{"errorCode": "INVALID_SESSION_ID"}])
        records = run_query(parse_qs(url.query).get("q", [""])[0])
        if records is None:
            return self.answer(400, [{"errorCode": "INVALID_TYPE"}])
        self.answer(200, {"totalSize": len(records), "done": True, "records": records})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else SETTINGS["port"]
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
