// Stands in for the mcrypto app's server: the "redeem" cloud function that the redeem tab
// (RedeemFragment) calls with {id, account}. Loaded by cloud/main.js. The cost comes from the
// Reward_List row, the balance from the caller's _User row; it debits the coins, files a pending
// Gift row and a Coin_History row, and answers the new balance. A short balance is refused and
// left unchanged.
const MASTER = { useMasterKey: true };
const fail = (code, message) => new Parse.Error(code, message);

Parse.Cloud.define('redeem', async (request) => {
  if (!request.user) throw fail(Parse.Error.INVALID_SESSION_TOKEN, 'Invalid session token');
  const reward = await new Parse.Query('Reward_List').get(String(request.params.id || ''), MASTER).catch(() => null);
  if (!reward) throw fail(Parse.Error.OBJECT_NOT_FOUND, 'Reward not found');
  const cost = parseInt(reward.get('Coin'), 10);
  if (!(cost > 0)) throw fail(Parse.Error.SCRIPT_FAILED, 'Reward has no cost');
  const accReq = reward.get('InputType') !== 'nil';
  const account = accReq ? String(request.params.account || '').trim() : '';
  if (accReq && !account) throw fail(Parse.Error.VALIDATION_ERROR, 'Enter your ' + (reward.get('Input') || 'account'));

  const short = fail(Parse.Error.SCRIPT_FAILED, 'Not enough coins to redeem this reward');
  const user = await new Parse.Query(Parse.User).get(request.user.id, MASTER);
  if ((parseInt(user.get('Coin'), 10) || 0) < cost) throw short;
  // The debit is an atomic increment; should a concurrent debit have taken the balance below
  // zero meanwhile, it is given back and refused.
  user.increment('Coin', -cost);
  await user.save(null, MASTER);
  if (user.get('Coin') < 0) {
    user.increment('Coin', cost);
    await user.save(null, MASTER);
    throw short;
  }

  // Status "Pending" is what the app's RedeemHistoryAdapter shows as "Processing".
  const acl = new Parse.ACL();
  acl.setReadAccess(user.id, true);
  const gift = new Parse.Object('Gift', {
    User: user.id, Acc_Req: accReq, Icon: reward.get('Icon') || '', Game: reward.get('Game') || '',
    Name: reward.get('Name') || '', Code: '', Status: 'Pending', note: '', Account: account, Coin: cost,
  });
  gift.setACL(acl);
  const history = new Parse.Object('Coin_History', { User: user.id, Name: 'Redeemed ' + gift.get('Name'), Coin: -cost });
  history.setACL(acl);
  await Parse.Object.saveAll([gift, history], MASTER);
  return user.get('Coin');
});
