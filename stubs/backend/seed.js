// Stands in for the mcrypto app's server: seeds its Parse backend over REST with the master key.
// Idempotent: schemas/CLPs are (re)applied, the Parse Config is reset to the defaults below,
// and users/rows are created only when missing. Run by `backend.sh start`.
const PORT = process.env.PARSE_PORT || '1337';
const BASE = `http://127.0.0.1:${PORT}/parse`;
const HEADERS = {
  'X-Parse-Application-Id': process.env.PARSE_APP_ID || 'mcrypto',
  'X-Parse-Master-Key': process.env.PARSE_MASTER_KEY || 'mcrypto-master',
  'Content-Type': 'application/json',
};
const IMG = `http://127.0.0.1:${PORT}/img`;
const STORE = 'https://play.google.com/store/apps/details?id=com.albelor.mcrypto';

async function api(method, path, body, okStatuses = []) {
  const res = await fetch(BASE + path, { method, headers: HEADERS, body: body && JSON.stringify(body) });
  const json = await res.json().catch(() => ({}));
  if (!res.ok && !okStatuses.includes(res.status)) throw new Error(`${method} ${path}: ${res.status} ${JSON.stringify(json)}`);
  return { status: res.status, json };
}
const where = (w) => 'where=' + encodeURIComponent(JSON.stringify(w));
const ownerAcl = (id) => ({ [id]: { read: true } });

const CONFIG = {
  allowed_countries: ['US', 'IN'], barred_devices: ['barred-device-1'], min_version: 1,
  update_link: STORE, maintenance: false, allow_debug: true, signup_coins: 50, ref_coin: 100,
  ref_comm: '10', applink: STORE, rate_enable: true, rateus: STORE, test_data: '', playtime: false,
  apptask_show: true, playtime_show: false, leaderboard_json: '[]', video_limit: 5, show_scratch: true,
  blog_link: 'https://blog.example/mcrypto', blog_title: 'mCrypto Blog', playtime_type: 'offerwall',
};

const S = 'String', N = 'Number', B = 'Boolean';
const OWNER_ONLY = { find: { requiresAuthentication: true }, get: { requiresAuthentication: true },
  count: { requiresAuthentication: true }, create: {}, update: {}, delete: {}, addField: {}, protectedFields: {} };
const PUBLIC_READ = { find: { '*': true }, get: { '*': true }, count: { '*': true },
  create: {}, update: {}, delete: {}, addField: {}, protectedFields: {} };
const SCHEMAS = {
  _User: { fields: { Name: S, Mobile: S, Country: S, Group: S, Test: B, Coin: N, Welcome: N, pic: S, Refferal: S, DeviceId: S,
    Blocked: B, IsRated: B, Redeem: N, Ref_By: S, advertisingId: S, DeviceInfo: 'Object', GoogleId: S } },
  Coin_History: { fields: { User: S, Name: S, Coin: N }, clp: OWNER_ONLY },
  Gift: { fields: { User: S, Acc_Req: B, Icon: S, Game: S, Name: S, Code: S, Pin: S, Status: S, note: S, Account: S, Coin: N }, clp: OWNER_ONLY },
  Invite: { fields: { Ref_By: S, User: S, Name: S, Coin: N, Get: B }, clp: OWNER_ONLY },
  Scratch: { fields: { User: S, Coin: N, Collected: B }, clp: OWNER_ONLY },
  Reward_List: { fields: { Name: S, Game: S, Icon: S, Coin: N, Input: S, InputType: S, Instruction: S,
    Network: 'Array', Input_Value: S, Order: N }, clp: PUBLIC_READ },
  Top_Offers: { fields: { Title: S, Subtitle: S, Coins: N, Image: S, Instruction: S, Link: S, TaskId: S }, clp: PUBLIC_READ },
  Offers: { fields: { Title: S, Subtitle: S, Image: S, Link: S, Type: S }, clp: PUBLIC_READ },
  Bug: { fields: { User: S, Tag: S, Message: S }, clp: { find: {}, get: {}, count: {}, create: { '*': true },
    update: {}, delete: {}, addField: { '*': true }, protectedFields: {} } },
};

async function schemas() {
  const existing = Object.fromEntries((await api('GET', '/schemas')).json.results.map((r) => [r.className, r.fields]));
  for (const [cls, { fields, clp }] of Object.entries(SCHEMAS)) {
    const have = existing[cls] || {};
    const add = {};
    for (const [k, type] of Object.entries(fields)) if (!have[k]) add[k] = { type };
    const body = { className: cls, fields: add };
    if (clp) body.classLevelPermissions = clp;
    await api(existing[cls] ? 'PUT' : 'POST', `/schemas/${cls}`, body);
  }
}

async function findOne(cls, w) {
  const path = cls === '_User' ? '/users' : `/classes/${cls}`;
  return (await api('GET', `${path}?${where(w)}&limit=1`)).json.results[0];
}

async function ensureUser(email, fields, password) {
  let u = await findOne('_User', { email });
  if (!u) {
    const { json } = await api('POST', '/users', { username: email, email, password, ...fields });
    await api('PUT', `/users/${json.objectId}`, { ACL: { [json.objectId]: { read: true, write: true } } });
    u = await findOne('_User', { email });
    console.log(`seed: created user ${email} ${u.objectId}`);
  }
  return u;
}

// Creates the rows of a class for an owner once (when the owner has none yet).
async function ownRows(cls, key, ownerId, rows) {
  const { json } = await api('GET', `/classes/${cls}?${where({ [key]: ownerId })}&count=1&limit=0`);
  if (json.count > 0) return;
  for (const r of rows) await api('POST', `/classes/${cls}`, { [key]: ownerId, ...r, ACL: ownerAcl(ownerId) });
  console.log(`seed: ${rows.length} ${cls} rows for ${ownerId}`);
}

// Public rows keyed by a unique field, created when missing.
async function publicRows(cls, key, rows) {
  for (const r of rows) {
    if (await findOne(cls, { [key]: r[key] })) continue;
    await api('POST', `/classes/${cls}`, { ...r, ACL: { '*': { read: true } } });
    console.log(`seed: ${cls} ${r[key]}`);
  }
}

async function main() {
  await schemas();
  await api('PUT', '/config', { params: CONFIG, masterKeyOnly: { barred_devices: true } });

  const base = { Mobile: '', Country: 'IN', Group: 'A', Test: false, pic: '', IsRated: false, Redeem: 0, advertisingId: '' };
  const demo = await ensureUser('demo@example.com', { ...base, Name: 'Demo User', DeviceId: 'demo-device',
    Coin: 1200, Refferal: 'DEMO1200', Blocked: false, advertisingId: 'demo-gaid' }, 'demo-password');
  await ensureUser('blocked@example.com', { ...base, Name: 'Blocked User', DeviceId: 'blocked-device',
    Coin: 0, Refferal: 'BLOCKED1', Blocked: true }, 'blocked-password');
  const id = demo.objectId;

  await ownRows('Coin_History', 'User', id, [
    { Name: 'Signup bonus', Coin: 50 }, { Name: 'Daily check-in', Coin: 150 }, { Name: 'Scratch card', Coin: 1000 }]);
  await ownRows('Gift', 'User', id, [
    { Acc_Req: false, Icon: `${IMG}/gift/amazon.png`, Game: 'Amazon', Name: 'Amazon Gift Card 10 USD',
      Code: 'AMZ-7Q2K-9XPL', Pin: '', Status: 'Paid', note: 'Delivered', Account: '', Coin: 1000 },
    { Acc_Req: true, Icon: `${IMG}/gift/paypal.png`, Game: 'PayPal', Name: 'PayPal 5 USD',
      Code: '', Pin: '4471', Status: 'Paid', note: 'Sent with PIN', Account: 'demo@example.com', Coin: 500 },
    { Acc_Req: true, Icon: `${IMG}/gift/upi.png`, Game: 'UPI', Name: 'UPI 100 INR',
      Code: '', Pin: '', Status: 'Pending', note: 'Usually within 24h', Account: 'demo@upi', Coin: 800 }]);
  await ownRows('Invite', 'Ref_By', id, [
    { Name: 'Asha Verma', Coin: 100, Get: true }, { Name: 'Ravi Kumar', Coin: 100, Get: false }]);
  await ownRows('Scratch', 'User', id, [
    { Coin: 10, Collected: true }, { Coin: 20, Collected: false }, { Coin: 5, Collected: false }, { Coin: 50, Collected: false }]);

  await publicRows('Reward_List', 'Name', [
    { Name: 'Amazon Gift Card', Game: 'Amazon', Icon: `${IMG}/gift/amazon.png`, Coin: 1000, Input: 'Email',
      InputType: 'email', Instruction: 'The code is sent to this email.', Network: ['Email'], Input_Value: '', Order: 1 },
    { Name: 'Mobile Recharge', Game: 'Recharge', Icon: `${IMG}/gift/recharge.png`, Coin: 300, Input: 'Mobile number',
      InputType: 'phone', Instruction: 'Enter the number to recharge.', Network: ['Airtel', 'Jio', 'Vi'], Input_Value: '', Order: 2 },
    { Name: 'UPI Cash', Game: 'UPI', Icon: `${IMG}/gift/upi.png`, Coin: 800, Input: 'UPI id',
      InputType: 'text', Instruction: 'Enter your UPI id.', Network: ['UPI'], Input_Value: '', Order: 3 },
    { Name: 'Bitcoin Voucher', Game: 'Bitcoin', Icon: `${IMG}/gift/btc.png`, Coin: 5000, Input: 'Wallet',
      InputType: 'text', Instruction: 'Enter your BTC wallet address.', Network: ['BTC'], Input_Value: '', Order: 4 }]);
  await publicRows('Top_Offers', 'TaskId', [
    { Title: 'Install Coin Wallet', Subtitle: 'Earn 200 coins', Coins: 200, Image: `${IMG}/offer/wallet.png`,
      Instruction: 'Install and open the app for 30 seconds.', Link: 'https://offers.example/t/1', TaskId: 'task-1' },
    { Title: 'Reach level 5', Subtitle: 'Earn 500 coins', Coins: 500, Image: `${IMG}/offer/game.png`,
      Instruction: 'Play the game until level 5.', Link: 'https://offers.example/t/2', TaskId: 'task-2' },
    { Title: 'Complete a survey', Subtitle: 'Earn 80 coins', Coins: 80, Image: `${IMG}/offer/survey.png`,
      Instruction: 'Answer all questions honestly.', Link: 'https://offers.example/t/3', TaskId: 'task-3' }]);
  await publicRows('Offers', 'Title', [
    { Title: 'Surveys', Subtitle: 'Answer surveys for coins', Image: `${IMG}/wall/cpx.png`, Link: 'https://offers.example/cpx', Type: 'cpx' },
    { Title: 'Offerwall', Subtitle: 'Tasks from partners', Image: `${IMG}/wall/toro.png`, Link: 'https://offers.example/toro', Type: 'offertoro' },
    { Title: 'Daily Bonus', Subtitle: 'Come back every day', Image: `${IMG}/wall/daily.png`, Link: 'https://offers.example/daily', Type: 'link' }]);
  console.log('seed: done');
}

main().catch((e) => { console.error('seed failed:', e.message); process.exit(1); });
