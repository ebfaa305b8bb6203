// Stands in for the mcrypto app's server (its Parse backend): runs the real parse-server
// package on the local PostgreSQL/PostGIS cluster with the cloud code in cloud/main.js.
// Started in the background by backend.sh; settings come from the environment.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');

const env = (k, d) => process.env[k] || d;
const port = parseInt(env('PARSE_PORT', '1337'), 10);
const pgPort = env('PG_PORT', '55432');
const dbName = env('PG_DB', 'mcrypto');

async function main() {
  const server = new ParseServer({
    databaseURI: `postgres://postgres@127.0.0.1:${pgPort}/${dbName}`,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    appId: env('PARSE_APP_ID', 'mcrypto'),
    clientKey: env('PARSE_CLIENT_KEY', 'mcrypto-client'),
    masterKey: env('PARSE_MASTER_KEY', 'mcrypto-master'),
    masterKeyIps: ['127.0.0.1', '::1', '::ffff:127.0.0.1'],
    serverURL: `http://127.0.0.1:${port}/parse`,
    publicServerURL: `http://127.0.0.1:${port}/parse`,
    allowClientClassCreation: true,
    enforcePrivateUsers: true,
    sessionLength: 365 * 24 * 3600,
    logLevel: env('PARSE_LOG_LEVEL', 'info'),
    logsFolder: path.join(env('BACKEND_DATA', path.join(__dirname, '.data')), 'logs'),
  });
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  // the rows' images (icons, offer art): one plain placeholder for every path
  app.use('/img', (req, res) => res.sendFile(path.join(__dirname, 'img.png')));
  app.listen(port, '127.0.0.1', () => console.log(`parse-server listening on http://127.0.0.1:${port}/parse`));
}

main().catch((e) => { console.error(e); process.exit(1); });
