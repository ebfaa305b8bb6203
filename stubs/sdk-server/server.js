// Stand-in for the Privonor SDK backend: the endpoints that the SDK's LogRepository and
// MetricsReporter (src/main/java/io/privonor) post to. It stores what it receives and shows it
// back; it decrypts nothing (the log batches are AES-GCM sealed with the app's backend key).
// Plain Node 20, no npm packages. Binds 127.0.0.1.
//
//   POST /v1/sdk-logging/logs       {"logs": "<Base64 batch>"}        stored as received
//   POST /v1/sdk-monitoring/metric  {"metrics": [...]}                stored as received
//   GET  /received                  {"logs": [...], "metrics": [...]}, each {"at", "body"}
//   POST /fail?status=500&count=1   the next `count` uploads answer `status` and are not stored
//   POST /reset                     forgets what was received and any pending failures
//   GET  /health
//
// Env: PORT (default 8787); DATA_FILE, the JSON file kept in step with what is stored
// (default: privonor-sdk-server.json in the OS temp dir).
'use strict';
const http = require('node:http');
const fs = require('node:fs');
const os = require('node:os');
const path = require('node:path');

const PORT = Number(process.env.PORT || 8787);
const DATA_FILE = process.env.DATA_FILE || path.join(os.tmpdir(), 'privonor-sdk-server.json');
const UPLOADS = { '/v1/sdk-logging/logs': 'logs', '/v1/sdk-monitoring/metric': 'metrics' };

let received = { logs: [], metrics: [] };
try { received = JSON.parse(fs.readFileSync(DATA_FILE, 'utf8')); } catch { /* start empty */ }
let failures = { status: 500, count: 0 };

const save = () => fs.writeFileSync(DATA_FILE, JSON.stringify(received, null, 2));

function reply(res, status, body) {
  const text = JSON.stringify(body);
  res.writeHead(status, { 'Content-Type': 'application/json', 'Content-Length': Buffer.byteLength(text) });
  res.end(text);
}

const server = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const raw = Buffer.concat(chunks).toString('utf8');
    const kind = UPLOADS[url.pathname];
    if (req.method === 'POST' && kind) {
      if (failures.count > 0) {
        failures.count--;
        console.log(`${kind}: answered ${failures.status} as asked`);
        return reply(res, failures.status, { error: 'failure requested via POST /fail' });
      }
      let body;
      try { body = JSON.parse(raw); } catch { return reply(res, 400, { error: 'body is not JSON' }); }
      received[kind].push({ at: new Date().toISOString(), body });
      save();
      console.log(`${kind}: stored (${raw.length} bytes)`);
      return reply(res, 200, {});
    }
    if (req.method === 'GET' && url.pathname === '/received') return reply(res, 200, received);
    if (req.method === 'GET' && url.pathname === '/health') return reply(res, 200, { ok: true });
    if (req.method === 'POST' && url.pathname === '/fail') {
      failures = {
        status: Number(url.searchParams.get('status') || 500),
        count: Number(url.searchParams.get('count') || 1),
      };
      return reply(res, 200, failures);
    }
    if (req.method === 'POST' && url.pathname === '/reset') {
      received = { logs: [], metrics: [] };
      failures.count = 0;
      save();
      return reply(res, 200, {});
    }
    reply(res, 404, { error: `no ${req.method} ${url.pathname}` });
  });
});

server.listen(PORT, '127.0.0.1', () => console.log(`SDK stand-in server on http://127.0.0.1:${PORT}`));
