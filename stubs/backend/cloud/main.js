// Stands in for the mcrypto app's server: cloud code for the app's Parse backend.
// Every answer is computed from stored rows (_User, Gift, Reward_List, ...) and the Parse Config.
// google_login_v2 takes the identity from the Google id token WITHOUT checking its signature.
const crypto = require('crypto');

const LOGIN_SECRET = process.env.LOGIN_SECRET || 'mcrypto-login-secret';
const MASTER = { useMasterKey: true };

const invalidToken = (why) => new Parse.Error(Parse.Error.SCRIPT_FAILED, 'invalid_token: ' + why);
const toInt = (v, d = 0) => { const n = parseInt(v, 10); return Number.isNaN(n) ? d : n; };
const toBool = (v) => v === true || v === 'true' || v === 1;
const toStr = (v) => (v === undefined || v === null ? '' : typeof v === 'string' ? v : JSON.stringify(v));
const toList = (v) => (Array.isArray(v) ? v.map(String) : []);

// Loopback REST call with the master key (masterKeyIps allows 127.0.0.1).
async function rest(method, path, body) {
  const res = await fetch(Parse.serverURL.replace(/\/$/, '') + path, {
    method,
    headers: { 'X-Parse-Application-Id': Parse.applicationId, 'X-Parse-Master-Key': Parse.masterKey,
      'Content-Type': 'application/json' },
    body: body && JSON.stringify(body),
  });
  const json = await res.json().catch(() => ({}));
  if (!res.ok) throw new Parse.Error(Parse.Error.INTERNAL_SERVER_ERROR, `${path}: ${JSON.stringify(json)}`);
  return json;
}

// The Parse Config row (_GlobalConfig), read fresh on every call, incl. master-key-only keys.
async function config() {
  return (await rest('GET', '/config')).params || {};
}

// data = base64(iv(16) || AES-256-CBC/PKCS7 ciphertext), key = SHA-256(LOGIN_SECRET).
function decryptData(b64) {
  const raw = Buffer.from(String(b64), 'base64');
  if (raw.length < 32) throw invalidToken('data too short');
  const key = crypto.createHash('sha256').update(LOGIN_SECRET, 'utf8').digest();
  const decipher = crypto.createDecipheriv('aes-256-cbc', key, raw.subarray(0, 16));
  const text = Buffer.concat([decipher.update(raw.subarray(16)), decipher.final()]).toString('utf8');
  return JSON.parse(text);
}

// header.payload.signature; the payload is base64url JSON. The signature is not verified.
function decodeIdToken(token) {
  const parts = String(token).split('.');
  if (parts.length !== 3) throw invalidToken('not a JWT');
  const payload = JSON.parse(Buffer.from(parts[1], 'base64url').toString('utf8'));
  if (!payload || !payload.sub || !payload.email) throw invalidToken('payload lacks sub/email');
  return payload;
}

function referralCode() {
  const abc = 'ABCDEFGHJKLMNPQRSTUVWXYZ23456789';
  return Array.from(crypto.randomBytes(8), (b) => abc[b % abc.length]).join('');
}

// A real session for the user, created with the master key over REST (the JS SDK treats
// _Session fields as read-only).
async function createSession(user, installationId) {
  const sessionToken = 'r:' + crypto.randomBytes(16).toString('hex');
  await rest('POST', '/classes/_Session', {
    sessionToken,
    user: { __type: 'Pointer', className: '_User', objectId: user.id },
    createdWith: { action: 'login', authProvider: 'google' },
    restricted: false,
    installationId: installationId || undefined,
    expiresAt: { __type: 'Date', iso: new Date(Date.now() + 365 * 24 * 3600 * 1000).toISOString() },
  });
  return sessionToken;
}

Parse.Cloud.define('google_login_v2', async (request) => {
  const { data, token } = request.params;
  let device, idt;
  try {
    device = decryptData(data);
    idt = decodeIdToken(token);
  } catch (e) {
    throw e instanceof Parse.Error ? e : invalidToken(e.message);
  }
  if (device.token !== undefined && device.token !== token) throw invalidToken('token mismatch');

  const cfg = await config();
  const country = String(device.country || '').toUpperCase();
  if (!toList(cfg.allowed_countries).map((c) => c.toUpperCase()).includes(country)) return ['no_country'];
  const deviceId = String(device.device_id || '');
  if (!deviceId || toList(cfg.barred_devices).includes(deviceId)) return ['invalid_device'];
  const email = String(idt.email).toLowerCase();

  const other = await new Parse.Query(Parse.User).equalTo('DeviceId', deviceId).notEqualTo('email', email).first(MASTER);
  if (other) return ['taken_device', toStr(other.get('Name')), toStr(other.get('email'))];

  let user = await new Parse.Query(Parse.User).equalTo('email', email).first(MASTER);
  const isNew = !user;
  if (isNew) {
    user = new Parse.User();
    user.set({
      username: email, email, password: crypto.randomBytes(24).toString('hex'),
      Name: toStr(idt.name || email.split('@')[0]), Mobile: '', Country: country, Group: 'A',
      Test: false, Coin: toInt(cfg.signup_coins, 0), pic: toStr(idt.picture), Refferal: referralCode(),
      Blocked: false, IsRated: false, Redeem: 0, GoogleId: String(idt.sub),
      // the coins given at sign-up, for the app's welcome sheet, which clears it once shown
      Welcome: toInt(cfg.signup_coins, 0),
    });
  }
  user.set({
    DeviceId: deviceId, advertisingId: toStr(device.advertisingId),
    DeviceInfo: { brand: toStr(device.brand), model: toStr(device.model), sdk: toStr(device.sdk),
      app_version: toStr(device.app_version), vpn: toBool(device.vpn) },
  });
  const ref = toStr(device.ref || 'nope');
  let referrer;
  if (isNew && ref !== 'nope') {
    referrer = await new Parse.Query(Parse.User).equalTo('objectId', ref).first(MASTER);
    if (referrer) user.set('Ref_By', referrer.id);
  }
  await user.save(null, MASTER);
  if (isNew) {
    const acl = new Parse.ACL(user);
    user.setACL(acl);
    await user.save(null, MASTER);
  }
  if (referrer) {
    const invite = new Parse.Object('Invite', {
      Ref_By: referrer.id, Name: user.get('Name'), Coin: toInt(cfg.ref_coin, 0), Get: false, User: user.id,
    });
    const acl = new Parse.ACL();
    acl.setReadAccess(referrer.id, true);
    invite.setACL(acl);
    await invite.save(null, MASTER);
  }
  return ['success', await createSession(user, request.installationId)];
});

Parse.Cloud.define('getdata_v2', async (request) => {
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Invalid session token');
  const user = await new Parse.Query(Parse.User).get(request.user.id, MASTER);
  const cfg = await config();
  if (toBool(user.get('Blocked'))) return ['block', user.id];
  const version = toInt(request.params.version, 0);
  if (version < toInt(cfg.min_version, 0)) return ['update', toStr(cfg.update_link)];
  if (toBool(cfg.maintenance)) return ['maintance'];
  if (toList(cfg.barred_devices).includes(toStr(user.get('DeviceId'))) ||
      (toBool(request.params.debug) && !toBool(cfg.allow_debug))) return ['invalid_device'];

  const redeem = await new Parse.Query('Gift').equalTo('User', user.id).count(MASTER);
  const rewards = await new Parse.Query('Reward_List').ascending('Order').limit(1000).find(MASTER);
  const ip = String(request.ip || '').replace(/^::ffff:/, '');
  return [
    'success',                          // 0
    toInt(user.get('Coin'), 0),         // 1 coin
    toStr(cfg.applink),                 // 2
    redeem,                             // 3 count of the user's Gift rows
    toBool(user.get('IsRated')),        // 4
    rewards,                            // 5 Reward_List rows as Parse objects
    toBool(cfg.rate_enable),            // 6
    toStr(cfg.rateus),                  // 7
    toStr(cfg.ref_coin),                // 8
    toStr(cfg.test_data),               // 9
    toBool(cfg.playtime),               // 10
    toBool(cfg.apptask_show),           // 11
    toBool(cfg.playtime_show),          // 12
    toStr(cfg.leaderboard_json),        // 13
    toBool(user.get('Test')),           // 14
    toStr(user.get('advertisingId')),   // 15 gaid
    toInt(cfg.video_limit, 0),          // 16
    toBool(cfg.show_scratch),           // 17
    toStr(cfg.blog_link),               // 18
    toStr(cfg.blog_title),              // 19
    toStr(cfg.ref_comm),                // 20
    toStr(cfg.playtime_type),           // 21
    ip,                                 // 22 caller's IP
  ];
});

// Clients may edit their own profile but not the fields the server owns.
const SERVER_OWNED = ['Coin', 'Blocked', 'Test', 'Group', 'DeviceId', 'Refferal', 'Ref_By', 'Redeem', 'email', 'username', 'advertisingId', 'GoogleId'];
Parse.Cloud.beforeSave(Parse.User, (request) => {
  if (request.master || !request.original) return;
  const dirty = SERVER_OWNED.filter((k) => request.object.dirty(k));
  if (dirty.length) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'read-only fields: ' + dirty.join(','));
});
require('./scratch');
require('./redeem');
