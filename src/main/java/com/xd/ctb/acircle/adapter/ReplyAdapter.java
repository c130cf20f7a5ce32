/*
 * Feeds an expandable list that shows one topic followed by its replies, with each reply's own
 * comments as children. Group 0 is always the topic header, drawn from the TopicData given to the
 * constructor, and groups 1 and up come from the reply list passed to refreshData. getGroupType
 * and getGroupTypeCount split the rows into two layouts, and getGroupView and getChildView reuse
 * recycled rows through holder objects kept in each view's tag. Each bind creates a fresh click
 * listener for that row's data; it opens a profile, the photo viewer or the reply composer, starts
 * audio playback, or opens the share sheet. refreshData must run before the list shows any
 * replies, because until then getGroupCount reports zero groups.
 */
package com.xd.ctb.acircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.R;
import com.xd.ctb.acircle.SendTopicOrReplyActivity;
import com.xd.ctb.auser.FriendInfoActivity;
import com.xd.ctb.base.selfview.ShowPhotosActivity;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.entity.ReReplyData;
import com.xd.ctb.entity.ReplyData;
import com.xd.ctb.entity.TopicData;
import com.xd.ctb.media.ImageOption;
import com.xd.ctb.service.PlayerService;

import java.util.ArrayList;

import me.maxmal.onekeyshare.OnekeyShare;

public class ReplyAdapter extends BaseExpandableListAdapter {

    /**
     * Shared image loader singleton, used for the avatars and for the attached pictures of the
     * topic, replies and comments.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Gives the round display options used only for avatar images; attached pictures load with the
     * loader's default options.
     */
    private final ImageOption option = ImageOption.getInstance();

    private final Context context;

    private final LayoutInflater inflater;

    /**
     * Fixed for the adapter's lifetime: the header row always shows this topic, whatever
     * refreshData is given.
     */
    private final TopicData topicData;

    /**
     * Index 0 is the header placeholder and index i >= 1 is the i-th reply, so reply positions
     * match group positions directly.
     */
    private ArrayList<ReplyData> replyDatas;

    public ReplyAdapter(Context context, TopicData topicData) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.topicData = topicData;
    }

    /**
     * Modifies the caller's list in place rather than a copy, so the caller's list also gains the
     * placeholder at 0. Giving it the same list twice therefore adds two placeholders. A null list
     * leaves the adapter empty, and the header does not show either.
     */
    public void refreshData(ArrayList<ReplyData> data) {
        this.replyDatas = data;
        if (this.replyDatas != null){
            // Placeholder at position 0 for the topic header group
            this.replyDatas.add(0, new ReplyData());
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Assumes the reply has a non-null comment list; the list view only asks for children
        // below getChildrenCount, which is 0 when that list is null.
        return replyDatas.get(groupPosition).getComments().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Holder pattern: the child views are looked up once per inflated row and stored in its
        // tag, so a recycled row skips the findViewById calls.
        ChildView childView;
        if (convertView == null) {
            childView = new ChildView();
            convertView = inflater.inflate(R.layout.listitem_reply_child, null);
            childView.contentView = (TextView) convertView.findViewById(R.id.listitem_reply_child_content);
            childView.imageView = (ImageView) convertView.findViewById(R.id.listitem_reply_child_imageView);
            childView.audioView = (TextView) convertView.findViewById(R.id.listitem_reply_child_audio);
            childView.timeView = (TextView) convertView.findViewById(R.id.listitem_reply_child_time);
            childView.nicknameView = (TextView) convertView.findViewById(R.id.listitem_reply_child_nickname);
            convertView.setTag(childView);
        } else {
            childView = (ChildView) convertView.getTag();
        }
        ReReplyData data = replyDatas.get(groupPosition).getComments().get(childPosition);
        // A new listener per bind, so a recycled row's image click opens this comment's picture
        // and not the one the row showed before.
        ReReplyOnClickListener listener = new ReReplyOnClickListener(data);

        String content = data.getContent();
        // The content is trimmed before the check, so a comment of only spaces hides the text
        // view. The topic header does not trim, so spaces there stay visible.
        if (content != null && !"".equals(content.trim())) {
            childView.contentView.setVisibility(View.VISIBLE);
            childView.contentView.setText(data.getContent());
        } else {
            childView.contentView.setVisibility(View.GONE);
        }

        String pic_url = data.getPic_url();
        // Every optional part sets both VISIBLE and GONE explicitly. A recycled row would
        // otherwise keep the visibility left by the item it showed before.
        if (pic_url != null && !"".equals(pic_url)) {
            childView.imageView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(pic_url, childView.imageView);
            childView.imageView.setOnClickListener(listener);
        } else {
            childView.imageView.setVisibility(View.GONE);
        }

        String audio_url = data.getVoice_url();
        if (audio_url != null && !"".equals(audio_url)) {
            childView.audioView.setVisibility(View.VISIBLE);
            childView.audioView.setText(data.getVoice_length());
            childView.audioView.setOnClickListener(listener);
        } else {
            childView.audioView.setVisibility(View.GONE);
        }

        // Appends a fixed suffix to the relative time string supplied by the data object; the
        // adapter does no time formatting itself.
        childView.timeView.setText(data.getTopic_time() + "前");
        childView.nicknameView.setText(data.getTopic_nickname());
        return convertView;
    }

    /**
     * Handles clicks for one reply row, choosing the action by the id of the clicked view. An id
     * with no matching case does nothing.
     */
    private class ReplyOnClickListener implements View.OnClickListener {

        private final ReplyData replyData;

        public ReplyOnClickListener(ReplyData replyData) {
            this.replyData = replyData;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.listitem_reply_group_photo:
                    Intent intent = new Intent(context, FriendInfoActivity.class);
                    intent.putExtra("to_user_id", replyData.getTopic_user_id());
                    context.startActivity(intent);
                    break;
                case R.id.listitem_reply_group_image:
                    Intent imageIntent = new Intent(context, ShowPhotosActivity.class);
                    imageIntent.putExtra("paths", new String[]{replyData.getPic_url()});
                    context.startActivity(imageIntent);
                    break;
                case R.id.listitem_reply_group_replyButton:
                    // reply_type 1 and the group and topic ids tell the composer to reply to this
                    // topic. The launch casts context to Activity to use request code 1, so the
                    // adapter must be built with an Activity context, or a ClassCastException is
                    // thrown here.
                    Intent replyIntent = new Intent(context, SendTopicOrReplyActivity.class);
                    replyIntent.putExtra("reply_type", 1);
                    replyIntent.putExtra("chat_group_id", replyData.getChat_group_id());
                    replyIntent.putExtra("topic_id", replyData.getTopic_id());
                    ((Activity) context).startActivityForResult(replyIntent, 1);
                    break;
            }
        }
    }

    /**
     * Only the comment image id has an action here; a click from any other view falls through the
     * switch and does nothing.
     */
    private class ReReplyOnClickListener implements View.OnClickListener {

        private final ReReplyData reReplyData;

        public ReReplyOnClickListener(ReReplyData reReplyData) {
            this.reReplyData = reReplyData;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.listitem_reply_child_imageView:
                    Intent imageIntent = new Intent(context, ShowPhotosActivity.class);
                    imageIntent.putExtra("paths", new String[]{reReplyData.getPic_url()});
                    context.startActivity(imageIntent);
                    break;
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null comment list counts as zero children, so a reply without comments shows no child
        // rows instead of failing.
        ArrayList<ReReplyData> comments = replyDatas.get(groupPosition).getComments();
        if (comments == null){
            return 0;
        }
        return comments.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return replyDatas.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Returns 0 until refreshData receives a non-null list. Otherwise it counts the
        // placeholder, so n replies give n + 1 groups.
        if (replyDatas == null){
            return 0;
        }
        return replyDatas.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Only position 0 uses the topic layout, and every other position uses the reply layout.
        if (groupPosition == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getGroupTypeCount() {
        // Must match the number of values getGroupType can return. The list then hands back only a
        // convertView inflated for the same type, which is what lets the tag casts below match.
        return 2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only the holder for the current type is set; the other stays null and is never read on
        // this pass.
        FirstView firstView = null;
        GroupView groupView = null;
        int type = getGroupType(groupPosition);
        if (convertView == null) {
            switch (type) {
                case 0:
                    // Inflating with a null parent means the layout params on the row's root
                    // element are ignored, and the list gives the row its own.
                    convertView = inflater.inflate(R.layout.listitem_circle, null);
                    firstView = new FirstView();
                    firstView.photoView = (ImageView) convertView.findViewById(R.id.listitem_circle_imageView_photo);
                    firstView.nicknameView = (TextView) convertView.findViewById(R.id.listitem_circle_textView_nickName);
                    firstView.sexView = (ImageView) convertView.findViewById(R.id.listitem_circle_imageView_sex);
                    firstView.jialingView = (TextView) convertView.findViewById(R.id.listitem_circle_textView_jialing);
                    firstView.brandView = (TextView) convertView.findViewById(R.id.listitem_circle_textView_brand);
                    firstView.topicView = (TextView) convertView.findViewById(R.id.listitem_circle_textView_topic);
                    firstView.contentView = (TextView) convertView.findViewById(R.id.listitem_circle_textView_content);
                    firstView.imageView = (ImageView) convertView.findViewById(R.id.listitem_circle_imageView_image);
                    firstView.audioView = (TextView) convertView.findViewById(R.id.listitem_circle_textView_audio);
                    firstView.timeView = (TextView) convertView.findViewById(R.id.listitem_circle_textView_time);
                    firstView.forwardView = (TextView) convertView.findViewById(R.id.listitem_circle_textView_forward);
                    firstView.replyView = (TextView) convertView.findViewById(R.id.listitem_circle_textView_reply);
                    convertView.setTag(firstView);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.listitem_reply_group, null);
                    groupView = new GroupView();
                    groupView.photoView = (ImageView) convertView.findViewById(R.id.listitem_reply_group_photo);
                    groupView.nicknameView = (TextView) convertView.findViewById(R.id.listitem_reply_group_nickname);
                    groupView.replyView = (TextView) convertView.findViewById(R.id.listitem_reply_group_reply);
                    groupView.contentView = (TextView) convertView.findViewById(R.id.listitem_reply_group_content);
                    groupView.imageView = (ImageView) convertView.findViewById(R.id.listitem_reply_group_image);
                    groupView.audioView = (TextView) convertView.findViewById(R.id.listitem_reply_group_audio);
                    groupView.timeView = (TextView) convertView.findViewById(R.id.listitem_reply_group_time);
                    groupView.replyButton = (Button) convertView.findViewById(R.id.listitem_reply_group_replyButton);
                    convertView.setTag(groupView);
                    break;
            }
        } else {
            // Reuses a recycled row by reading back the holder stored when it was inflated.
            switch (type) {
                case 0:
                    firstView = (FirstView) convertView.getTag();
                    break;
                case 1:
                    groupView = (GroupView) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case 0:
                // One listener serves the avatar, picture, audio label and forward view of the
                // header. It chooses the action by the id of the clicked view.
                MOnClickListener topicListener = new MOnClickListener(topicData);
                imageLoader.displayImage(topicData.getTopic_user_photo_url(), firstView.photoView, option.getRoundOptions());
                firstView.photoView.setOnClickListener(topicListener);
                firstView.nicknameView.setText(topicData.getTopic_nickname());

                String sex = topicData.getTopic_sex();
                // The sex icon compares against a single literal. Any other value, null included,
                // shows the other icon.
                if ("男".equals(sex)) {
                    firstView.sexView.setImageResource(R.drawable.ico_sex_nan);
                } else {
                    firstView.sexView.setImageResource(R.drawable.ico_sex_nv);
                }

                firstView.jialingView.setText(topicData.getDrive_years());
                firstView.brandView.setText(topicData.getCar_type());
                firstView.topicView.setText("话题");

                String content = topicData.getContent();
                // Unlike replies and comments, the content is not trimmed, so content of only
                // spaces stays visible.
                if (content != null && !"".equals(content)) {
                    firstView.contentView.setVisibility(View.VISIBLE);
                    firstView.contentView.setText(content);
                } else {
                    firstView.contentView.setVisibility(View.GONE);
                }

                String pic_url = topicData.getPic_url();
                if (pic_url != null && !"".equals(pic_url)) {
                    firstView.imageView.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(pic_url, firstView.imageView);
                    firstView.imageView.setOnClickListener(topicListener);
                } else {
                    firstView.imageView.setVisibility(View.GONE);
                }

                String audio_url = topicData.getVoice_url();
                if (audio_url != null && !"".equals(audio_url)) {
                    firstView.audioView.setVisibility(View.VISIBLE);
                    // The audio label starts as the voice length plus a suffix. This matters for
                    // the toggle in MOnClickListener, since any label other than the playing text
                    // counts as not playing.
                    firstView.audioView.setText(topicData.getVoice_length() + " ‘");
                    firstView.audioView.setOnClickListener(topicListener);
                } else {
                    firstView.audioView.setVisibility(View.GONE);
                }

                firstView.timeView.setText(topicData.getTopic_time() + "前");
                firstView.forwardView.setText(topicData.getShare_number());
                firstView.forwardView.setOnClickListener(topicListener);
                firstView.replyView.setText(topicData.getComment_number());
                break;
            case 1:
                ReplyData replyData = replyDatas.get(groupPosition);
                ReplyOnClickListener replyListener = new ReplyOnClickListener(replyData);

                imageLoader.displayImage(replyData.getTopic_user_photo_url(), groupView.photoView, option.getRoundOptions());
                groupView.photoView.setOnClickListener(replyListener);
                groupView.nicknameView.setText(replyData.getTopic_nickname());
                // Shows the group position as the reply's number. Because the header holds
                // position 0, the first reply shows 1, the second shows 2, and so on.
                groupView.replyView.setText("" + groupPosition);

                String reply_content = replyData.getContent();
                // As in child rows, content that is empty after trimming hides the text view.
                if (reply_content != null && !"".equals(reply_content.trim())) {
                    groupView.contentView.setVisibility(View.VISIBLE);
                    groupView.contentView.setText(replyData.getContent());
                } else {
                    groupView.contentView.setVisibility(View.GONE);
                }

                String reply_pic_url = replyData.getPic_url();
                if (reply_pic_url != null && !"".equals(reply_pic_url)) {
                    groupView.imageView.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(reply_pic_url, groupView.imageView);
                    groupView.imageView.setOnClickListener(replyListener);
                } else {
                    groupView.imageView.setVisibility(View.GONE);
                }

                String reply_audio_url = replyData.getVoice_url();
                if (reply_audio_url != null && !"".equals(reply_audio_url)) {
                    groupView.audioView.setVisibility(View.VISIBLE);
                    groupView.audioView.setText(replyData.getVoice_length());
                } else {
                    groupView.audioView.setVisibility(View.GONE);
                }

                groupView.timeView.setText(replyData.getTopic_time() + "前");
                groupView.replyButton.setOnClickListener(replyListener);
                break;
        }
        return convertView;
    }

    /**
     * Click handler for the topic header row. It keeps its own reference to the TopicData it is
     * given, which here is always the adapter's topic.
     */
    private class MOnClickListener implements View.OnClickListener {

        private final TopicData topicData;

        public MOnClickListener(TopicData topicData) {
            this.topicData = topicData;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.listitem_circle_imageView_photo:
                    Intent intent = new Intent(context, FriendInfoActivity.class);
                    intent.putExtra("to_user_id", topicData.getTopic_user_id());
                    context.startActivity(intent);
                    break;
                case R.id.listitem_circle_imageView_image:
                    Intent imageIntent = new Intent(context, ShowPhotosActivity.class);
                    imageIntent.putExtra("paths", new String[]{topicData.getPic_url()});
                    context.startActivity(imageIntent);
                    break;
                // Every click starts PlayerService again with the topic's voice URL, and only the
                // label differs between clicks. If the label equals the playing text, it changes
                // to the stop text, and any other label, including the initial length label,
                // changes to the playing text. So the first click shows playing and the second
                // shows stop.
                case R.id.listitem_circle_textView_audio:
                    Intent audioIntent = new Intent(context, PlayerService.class);
                    audioIntent.putExtra("audio_url", topicData.getVoice_url());
                    context.startService(audioIntent);
                    // The cast holds because this case is reached only from the header's audio
                    // view, which is a TextView.
                    TextView audio_view = (TextView) v;
                    String text = audio_view.getText().toString();
                    if ("播放中...".equals(text)) {
                        audio_view.setText("停止");
                    } else {
                        audio_view.setText("播放中...");
                    }
                    break;
                case R.id.listitem_circle_textView_forward:
                    showShare(false, null);
                    break;
            }
        }

        /**
         * Builds the share sheet from the topic's content and picture. With silent false and
         * platform null, as the forward click passes them, the user picks the target platform.
         */
        private void showShare(boolean silent, String platform) {
            OnekeyShare oks = new OnekeyShare();
            oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
            oks.setTitle(context.getString(R.string.share));
            oks.setTitleUrl("http://www.sample-site.example");
            oks.setText(topicData.getContent());
            oks.setImageUrl(topicData.getPic_url());
            oks.setUrl("http://www.sample-site.example");
            oks.setAppName("示例应用");
            // The location comes from the shared store at the moment of sharing and is narrowed
            // from double to float for the share API.
            MLocation mLocation = SharedDao.getInstance().getMLocation();
            oks.setLatitude((float) mLocation.latitude);
            oks.setLongitude((float) mLocation.longitude);

            oks.setSilent(silent);
            // A platform is set only when one is given; otherwise the sheet offers every platform.
            if (platform != null) {
                oks.setPlatform(platform);
            }

            oks.show(context);
        }
    }

    @Override
    public boolean hasStableIds() {
        // The ids are the positions themselves, from getGroupId and getChildId, so an id stays the
        // same only while the item stays at its position.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows never report as selectable; the comment image and audio views handle their
        // own clicks through ReReplyOnClickListener.
        return false;
    }

    /**
     * Holder for the views of the topic header row, filled once when the row is inflated and read
     * back from its tag on reuse.
     */
    private class FirstView {
        ImageView photoView;
        TextView nicknameView;
        ImageView sexView;
        TextView jialingView;
        TextView brandView;
        TextView topicView;
        TextView contentView;
        ImageView imageView;
        TextView audioView;
        TextView timeView;
        TextView forwardView;
        TextView replyView;
    }

    /**
     * Holder for a reply row. The reply button is its only Button, and its click opens the reply
     * composer.
     */
    private class GroupView {
        ImageView photoView;
        TextView nicknameView;
        TextView replyView;
        TextView contentView;
        ImageView imageView;
        TextView audioView;
        TextView timeView;
        Button replyButton;
    }

    /**
     * Holder for a comment child row. The nickname is shown below the content, picture and audio
     * in the order set by the layout.
     */
    private class ChildView {
        TextView contentView;
        ImageView imageView;
        TextView audioView;
        TextView timeView;
        TextView nicknameView;
    }
}
