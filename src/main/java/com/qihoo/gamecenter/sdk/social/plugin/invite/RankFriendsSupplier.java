/*
 * Adapts a FetchRankFriendsTask to CallbackRunner's ResultSupplier, so the rank-friends fetch runs
 * only when get is called.
 */
package com.qihoo.gamecenter.sdk.social.plugin.invite;

import com.qihoo.gamecenter.sdk.social.plugin.stat.CallbackRunner;

class RankFriendsSupplier
  implements CallbackRunner.ResultSupplier
{
  final FetchRankFriendsTask owner;

  RankFriendsSupplier(FetchRankFriendsTask paramFetchRankFriendsTask)
  {
    this.owner = paramFetchRankFriendsTask;
  }

  @Override
  public String get()
  {
    // The owner's intent is read at call time, not when this supplier is built.
    return this.owner.fetchRankFriends(this.owner.intent);
  }
}
