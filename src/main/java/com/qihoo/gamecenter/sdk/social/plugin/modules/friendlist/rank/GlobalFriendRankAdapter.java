/*
 * Turns global rank entries into single-column list rows. The base image adapter supplies a row
 * view and later calls bindBitmap with the loaded avatar and the row's item. That call goes
 * through a ViewHolder cached on the view's tag, whose showItem fills in the avatar, name, score,
 * rank badge and a per-row action: a self label, an invite button or an accepted note. Tapping
 * invite checks the network, then sendInvite dispatches an intent through Matrix and updates the
 * button and inviteCount from the JSON reply. setHighlightQid picks one row whose user info panel
 * is shown, and when that qid changes it arms a one-time scroll that showItem posts to the
 * handler.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.social.plugin.SdkStrings;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendItemFactory;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListCallbacks;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListConstants;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendRankItem;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.UserInfoView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.image.AbsImageAdapter;
import com.qihoo.gamecenter.sdk.support.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalFriendRankAdapter extends AbsImageAdapter
{
    private final String logTag = "GlobalFriendRankListAdapter";
    /**
     * Stays -1 until bindRank binds a row with a positive rank whose qid equals selfQid; it then
     * holds that rank.
     */
    public int friendStatus = -1; // 当前用户在榜单中的名次
    private Intent launchIntent;
    /**
     * Read once from the login state in the constructor; bindRank compares it with each row's qid
     * to decide whether to show the self label instead of an invite button.
     */
    private String selfQid;
    private String highlightQid = null;
    /**
     * Set by setHighlightQid and cleared by showItem, so the highlighted row is scrolled into view
     * only on its first bind after the highlight changes.
     */
    private boolean scrollPending = false;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that built the
     * adapter.
     */
    private Handler mainHandler = new Handler();
    private FriendListCallbacks.SelectionListener selectListener = null;
    /**
     * Incremented once per invite the server reports as sent (status 1); cancelLoadTask returns
     * it.
     */
    private int inviteCount = 0;

    public GlobalFriendRankAdapter(Activity activity, ListView listView, int columnCount,
            Intent launchIntent)
    {
        super(activity, listView, columnCount);
        this.launchIntent = launchIntent;
        selfQid = AccountManager.getLoginQid(activity);
    }

    /**
     * 展示好友上限
     * 
     */
    private void showFriendLimitDialog(Context context)
    {
        DbCloser.showAlertDialog(context, launchIntent, "好友数量达到上限",
                "唔，您的360平台好友达到上限了", "确定", new IDispatcherCallback() {

                    @Override
                    public void onFinished(String data)
                    {
                    }
                });
    }

    /**
     * Builds a dispatch intent for the invited user, runs it through Matrix, and maps the JSON
     * reply to button state, a toast or a dialog. The reply is expected to look like
     * {"errno":0,"data":{"status":1,"msg":"..."}}.
     */
    private void sendInvite(final FriendRankItem item, final Button button)
    {
        Intent intent = new Intent();
        intent.putExtra("function_code", 517);
        
        // A phone extra is added only when the item has one; the qid extra is always sent.
        if (item.phone != null)
        {
            intent.putExtra("phone", item.phone);
        }
        intent.putExtra("qid", item.qid);
            
        // Copies the orientation flag from the launching intent, defaulting to false when it is
        // absent.
        intent.putExtra("screen_orientation", launchIntent
                .getBooleanExtra("screen_orientation", false));
        intent.putExtra("function_code", 517);
        intent.putExtra("from", "globalrank");
        intent.putExtra("is_in_sdk_call", true);

        Matrix.execute(activity, intent,
                new IDispatcherCallback() {
                    @Override
                    public void onFinished(String statusJson)
                    {
                        // An empty reply skips parsing and falls through to the network toast at
                        // the end.
                        if (!TextUtils.isEmpty(statusJson))
                        {
                            try
                            {
                                JSONObject result = new JSONObject(statusJson);
                                // optInt gives 0 when errno is missing. In that case the data
                                // object is read anyway, and if it is absent, getJSONObject throws
                                // a JSONException.
                                int status = result.optInt("errno");
                                if (status == 0) {
                                    JSONObject data = result.getJSONObject("data");
                                    int stat = data.optInt("status", -1);
                                    String desc = data.optString("msg", "未知错误!");
                                    // Status values map as follows: 1 sent, 0 request failed, 2
                                    // own friend limit reached, 3 target's friend limit reached, 4
                                    // already friends.
                                    if (1 == stat)
                                    {
                                        // 发送请求成功。
                                        item.invited = true;
                                        button.setEnabled(false);
                                        button.setText("已邀请");
                                        button.setTextColor(Color.parseColor("#FF999999"));
                                        // 已邀请数量加一
                                        inviteCount++;
                                        return;
                                    }
                                    else if (0 == stat)
                                    {
                                        ToastUtil.showToastWithGravity(
                                                activity, "请求失败，稍后再试",
                                                Toast.LENGTH_SHORT,
                                                Gravity.BOTTOM);
                                        return;
                                    }
                                    else if (2 == stat)
                                    {
                                        showFriendLimitDialog(activity);
                                        return;
                                    }
                                    else if (3 == stat)
                                    {
                                        ToastUtil.showToastWithGravity(
                                                activity, "邀请失败，对方好友数已达上限",
                                                Toast.LENGTH_SHORT,
                                                Gravity.BOTTOM);
                                        return;
                                    }
                                    else if (4 == stat)
                                    {
                                        ToastUtil.showToastWithGravity(
                                                activity, "邀请失败，你们已经是好友了",
                                                Toast.LENGTH_SHORT,
                                                Gravity.BOTTOM);
                                        return;
                                    }
                                    else
                                    {
                                        ToastUtil.showToastWithGravity(
                                                activity, "ec: " + stat
                                                        + " msg: " + desc,
                                                Toast.LENGTH_SHORT,
                                                Gravity.BOTTOM);
                                    }

                                } else if (4001 == status)
                                {
                                    ToastUtil.showToastWithGravity(
                                            activity, "您的登录已经过期，请重新登录游戏。",
                                            Toast.LENGTH_SHORT,
                                            Gravity.BOTTOM);
                                    return;
                                }
                            }
                            catch (JSONException e)
                            { /* do nothing */}
                            catch (Exception e)
                            {
                                SocialLog.logDebugError(logTag, "", e);
                            }
                        }
                        // Reached whenever no branch above returned: for example an empty reply,
                        // an unparsable one, or an errno other than 0 or 4001.
                        ToastUtil.showToastWithGravity(
                                activity, "网络不给力，请稍后再试！",
                                Toast.LENGTH_SHORT,
                                Gravity.BOTTOM);
                    }
                });

    }

    /**
     * 将选中的item滚动到可见区域
     * 
     * @param position
     *            被选中的item的index
     */
    private void scrollItemIntoView(int position)
    {
        View selectedView = null;
        // Converts an adapter position to a child index among the rows on screen. For example,
        // position 12 with the first visible position at 10 and one header gives child 3.
        int relativeIndex = position - listView.getFirstVisiblePosition()
                + listView.getHeaderViewsCount();
        selectedView = listView.getChildAt(relativeIndex);
        // A null child means the row is not laid out on screen, and nothing scrolls.
        if (selectedView != null)
        {
            // A positive off is how far the row's bottom sits below the list's bottom. For
            // example, bottom 900 in a 800-pixel list scrolls down 100 pixels over 100 ms. Rows
            // that are cut off at the top are left alone.
            int off = selectedView.getBottom() - listView.getHeight();
            if (off > 0)
            {
                listView.smoothScrollBy(off, 100);
            }
        }
    }

    @Override
    public int getColumnCount()
    {
        return 1; // 1 item per line
    }

    @Override
    public View createView(Context context, int columnWidth)
    {
        View view = FriendItemFactory.ItemLayouts.createGlobalRankItem(context);
        return view;
    }

    @Override
    public String getLoaderKey()
    {
        return FriendListConstants.GLOBAL_RANK_LOADER_KEY;
    }

    /**
     * Intentionally empty: all binding happens in bindBitmap, which receives both the avatar and
     * the item.
     */
    @Override
    public void bindView(int offset, View view, int columnWidth)
    {
    }

    @Override
    public void bindBitmap(int offset, View view, int columnWidth,
            Bitmap bitmap, Object item)
    {
        ViewHolder holder = getViewHolder(view);
        holder.showItem(offset, bitmap, item);
    }

    public void setSelectionListener(FriendListCallbacks.SelectionListener l)
    {
        this.selectListener = l;
    }

    /**
     * A new non-empty qid that differs from the current one arms the scroll. A null or empty qid
     * clears the highlight without scrolling, and setting the same qid again does not scroll
     * again.
     */
    public void setHighlightQid(String qid)
    {
        if (!TextUtils.isEmpty(qid))
        {
            if (!qid.equals(highlightQid))
            {
                scrollPending = true;
            }
        }
        this.highlightQid = qid;
    }

    public ViewHolder getViewHolder(View view)
    {
        // Any tag that is not a ViewHolder is replaced, so the findViewById lookups in ItemViews
        // run once per row view and are reused on recycling.
        Object tag = view.getTag();
        if (tag == null || !(tag instanceof ViewHolder))
        {
            tag = new ViewHolder(view);
            view.setTag(tag);
        }
        return (ViewHolder) tag;
    }

    public class ViewHolder
    {
        /**
         * Holds the item most recently bound to this row. The invite click listener reads it at
         * click time, so a recycled row invites the user it currently shows.
         */
        public FriendRankItem rankUser;

        class ItemViews
        {
            public View root;
            public ImageView rankBadge;
            public ImageView avatar;
            public TextView nameText;
            public TextView scoreText;
            public TextView selfLabel;
            public ImageView goldBadge;
            public ImageView silverBadge;
            public ImageView bronzeBadge;
            public TextView rankNumber;
            public UserInfoView userInfo;
            public Button inviteButton;
            public boolean selected = false;
            public TextView acceptedText;
            /**
             * The button's original text and colors, captured at construction, are restored when a
             * recycled row shows a user who has not been invited.
             */
            private CharSequence inviteDefaultText;
            private ColorStateList inviteDefaultColors;

            public ItemViews(View view)
            {
                root = view;
                rankBadge = (ImageView) root
                        .findViewById(20000013);
                avatar = (ImageView) root.findViewById(20000012);
                nameText = (TextView) root.findViewById(20000014);
                scoreText = (TextView) root.findViewById(20000015);
                selfLabel = (TextView) root
                        .findViewById(20000057);
                rankNumber = (TextView) root
                        .findViewById(20000010);
                goldBadge = (ImageView) root
                        .findViewById(20000007);
                silverBadge = (ImageView) root
                        .findViewById(20000008);
                bronzeBadge = (ImageView) root
                        .findViewById(20000009);
                userInfo = (UserInfoView) root
                        .findViewById(20000126);
                acceptedText = (TextView) root
                        .findViewById(20000063);
                inviteButton = (Button) root
                        .findViewById(20000064);
                // The defaults are captured only when the layout has an invite button.
                if (inviteButton != null)
                {
                    inviteDefaultText = inviteButton.getText();
                    inviteDefaultColors = inviteButton.getTextColors();
                }
                selected = false;
            }

            /**
             * Does nothing when rank is 0 or less, or when the row has no rankNumber view, so the
             * previous badge and action views stay as they were. Otherwise it hides every badge
             * and action view, then shows exactly one badge and at most one action.
             */
            public void bindRank(int rank, String badgeUrl)
            {
                if (rank > 0 && rankNumber != null)
                {
                    selfLabel.setVisibility(View.GONE);
                    rankNumber.setVisibility(View.GONE);
                    acceptedText.setVisibility(View.GONE);
                    inviteButton.setVisibility(View.GONE);
                    goldBadge.setVisibility(View.GONE);
                    silverBadge.setVisibility(View.GONE);
                    bronzeBadge.setVisibility(View.GONE);
                    // Ranks 1 to 3 show the gold, silver or bronze image; any other positive rank
                    // shows its number as text, for example "7".
                    if (rank == 1)
                    {
                        goldBadge.setVisibility(View.VISIBLE);
                    }
                    else if (rank == 2)
                    {
                        silverBadge.setVisibility(View.VISIBLE);
                    }
                    else if (rank == 3)
                    {
                        bronzeBadge.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        rankNumber.setText(String.valueOf(rank));
                        rankNumber.setVisibility(View.VISIBLE);
                    }

                    // The logged-in user's own row gets the self label and no invite button,
                    // whatever its badgeUrl.
                    if (!TextUtils.isEmpty(selfQid) && !TextUtils.isEmpty(rankUser.qid)
                            && selfQid.equals(rankUser.qid))
                    {
                        selfLabel.setVisibility(View.VISIBLE);
                        friendStatus = rank;
                    }
                    else if (badgeUrl == null || badgeUrl.equals("")
                            || badgeUrl.equals("0"))
                    {
                        // not friend
                        inviteButton.setVisibility(View.VISIBLE);
                        // The listener is replaced on every bind; it reads rankUser when clicked
                        // rather than capturing the user at bind time.
                        inviteButton
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v)
                                    {
                                        SocialLog.logMessage(logTag,
                                                "doInviteFriend qid = ",
                                                rankUser.qid);
                                        // When checkNetwork reports no connection, the click only
                                        // logs and returns, so no invite is sent.
                                        if (!DbCloser
                                                .checkNetwork(activity,
                                                        SdkStrings
                                                                .getString(SdkStrings.StringKey.network_not_connected),
                                                        null))
                                        {
                                            SocialLog.logMessage(logTag,
                                                    "net work inavailable return");
                                            return;
                                        }
                                        
                                        sendInvite(rankUser,
                                                inviteButton);
                                    }
                                });
                        // Button state comes from the item's invited flag, so scrolling a row away
                        // and back keeps an invite disabled.
                        if (rankUser.invited)
                        {
                            inviteButton.setText("已邀请");
                            inviteButton.setEnabled(false);
                            inviteButton.setTextColor(Color.parseColor("#FF999999"));
                        }
                        else
                        {
                            inviteButton.setText(inviteDefaultText);
                            inviteButton.setEnabled(true);
                            inviteButton.setTextColor(inviteDefaultColors);
                        }
                    }
                    else
                    {
                        acceptedText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        public ItemViews views;

        public ViewHolder(View view)
        {
            views = new ItemViews(view);
        }

        /**
         * 加载头像
         * 
         * @param offset
         * @param bitmap
         */
        private void setAvatar(int offset, Bitmap bitmap)
        {
            // A null bitmap falls back to a bundled default drawable, so a recycled row never
            // keeps the previous user's avatar.
            if (bitmap != null)
            {
                views.avatar.setImageBitmap(bitmap);
            }
            else
            {
                views.avatar.setImageDrawable(ResourceLoader.getInstance(activity).getDrawable(
                        1073741843));
            }
        }

        /**
         * 加载排名、用户名和总成绩信息
         * 
         * @param offset
         * @param user
         */
        private void bindRankInfo(int offset, FriendRankItem user)
        {
            views.nameText.setTextOptimized(user.nickname);
            final String rankNumber = user.friendFlag;
            // The score is inserted into an HTML font tag, and Html.fromHtml turns it into colored
            // styled text.
            final String scoreHtml = String.format("最佳成绩:<font color=\"#ff9833\">%s</font>", user.score);
            views.scoreText.setTextOptimized(Html.fromHtml(scoreHtml));
            // rankUser was set in showItem just before this call, and bindRank relies on it for
            // the self check and the invite listener.
            views.bindRank(rankUser.rank, rankNumber);
        }

        /**
         * The avatar is set for any item; name, rank and highlight binding happen only for
         * FriendRankItem, so other item types leave the row's previous text untouched.
         */
        public void showItem(final int offset, Bitmap bitmap, Object item)
        {
            SocialLog.logMessage(logTag, "showItem offset = " + offset);
            setAvatar(offset, bitmap);

            if (item instanceof FriendRankItem)
            {
                final FriendRankItem user = (FriendRankItem) item;
                rankUser = user;
                bindRankInfo(offset, user);
                // Only the row whose qid equals highlightQid shows the user info panel. Every
                // other row hides and resets it, so a recycled view never carries over a panel.
                if (!TextUtils.isEmpty(highlightQid)
                        && highlightQid.equals(user.qid))
                {
                    views.userInfo.setVisibility(View.VISIBLE);
                    views.userInfo.bindUser(launchIntent, user.qid,
                            user.nickname, selectListener);
                    // Clearing the flag before posting limits the scroll to one bind. Posting
                    // defers scrollItemIntoView past the current bind, and offset is the adapter
                    // position it converts to a child index.
                    if (scrollPending)
                    {
                        scrollPending = false;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run()
                            {
                                scrollItemIntoView(offset);
                            }
                        });
                    }
                }
                else
                {
                    views.userInfo.setVisibility(View.GONE);
                    views.userInfo.reset();
                }
            }
        }
    }

    /**
     * Returns the highlighted qid, or null when none has been set.
     */
    public String getVisibleRange()
    {
        return highlightQid;
    }
    
    /**
     * Returns the number of invites sent successfully through this adapter; it does not reset the
     * count.
     */
    public int cancelLoadTask(){
        return inviteCount;
    }
}
