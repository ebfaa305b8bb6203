// Stands in for the mcrypto app's server: the "collect_scratch" cloud function that the scratch
// tab (ScratchFragment) calls with {id} once a card is scratched. Loaded by cloud/main.js. The
// card is the caller's Scratch row {User, Coin, Collected}; an uncollected one is marked
// collected, its coins credited to the caller's _User row and a Coin_History row filed. A card
// already collected changes nothing. It answers the caller's balance.
const MASTER = { useMasterKey: true };

async function collect(request) {
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Invalid session token');
  const card = await new Parse.Query('Scratch').equalTo('User', request.user.id)
    .equalTo('objectId', String(request.params.id || '')).first(MASTER);
  if (!card) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Scratch card not found');
  const user = await new Parse.Query(Parse.User).get(request.user.id, MASTER);
  if (card.get('Collected')) return parseInt(user.get('Coin'), 10) || 0;

  const coins = parseInt(card.get('Coin'), 10) || 0;
  card.set('Collected', true);
  await card.save(null, MASTER);
  user.increment('Coin', coins);
  await user.save(null, MASTER);
  const acl = new Parse.ACL();
  acl.setReadAccess(user.id, true);
  const history = new Parse.Object('Coin_History', { User: user.id, Name: 'Scratch card', Coin: coins });
  history.setACL(acl);
  await history.save(null, MASTER);
  return user.get('Coin');
}

// Calls run one after another, so two calls for the same card cannot both find it uncollected.
let last = Promise.resolve();
Parse.Cloud.define('collect_scratch', (request) => {
  const run = last.then(() => collect(request));
  last = run.catch(() => {});
  return run;
});
