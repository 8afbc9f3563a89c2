/*
 * Adapter for a fixed list of ten sound options under a video: row 0 is mute, row 1 records, row 2
 * keeps the original sound and rows 3 to 9 are bundled music tracks. A click calls the listener
 * method for that kind of row, draws the new row as selected and clears the look of the holder
 * selected before. It then stores the new holder and position. selectedPosition and selectedHolder
 * are shared between binds and clicks. Binding redraws the selected look on whichever holder shows
 * selectedPosition, and clears it on the others. Rows 0 and 2 use the top-two look, every other
 * row the icon selector.
 */
package com.melnetor.selfie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.video.VideoMusicItemView;
import com.vipcmr.bestcamera.R;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicViewHolder> {

    private Context context;
    /**
     * Its length of ten sets getItemCount, so musicNameRes must have as many entries.
     */
    private int[] iconNormal = new int[]{R.mipmap.video_close_normal,
            R.mipmap.video_record_thumb_disnormal,
            R.mipmap.video_thumb_origin_nomal,
            R.mipmap.video_music_thumb,
            R.mipmap.video_music_thumb1,
            R.mipmap.video_music_thumb2,
            R.mipmap.video_music_thumb3,
            R.mipmap.video_music_thumb4,
            R.mipmap.video_music_thumb5,
            R.mipmap.video_music_thumb6};
    /**
     * Indexed by position - 3, so rows 3 to 9 map to entries 0 to 6.
     */
    private String[] musicPaths = new String[]{"audio/record_001.wav",
            "audio/record_002.wav",
            "audio/record_003.wav",
            "audio/record_004.wav",
            "audio/record_005.wav",
            "audio/record_006.wav",
            "audio/record_007.wav"};

    private int[] musicNameRes = new int[]{R.string.video_mute,
            R.string.video_record,
            R.string.video_origin,
            R.string.video_music1,
            R.string.video_music2,
            R.string.video_music3,
            R.string.video_music4,
            R.string.video_music5,
            R.string.video_music6,
            R.string.video_music7};
    /**
     * Only four pressed icons: rows 3 and later all share the last one.
     */
    private int[] iconPressed = new int[]{R.mipmap.video_close_pressed,
            R.mipmap.video_record_thumb_pressed,
            R.mipmap.video_thumb_origin_pressed,
            R.mipmap.video_thumb_pressed,
    };
    private int selectedPosition = 2; //默认是2
    /**
     * The holder last drawn as selected; null until row 2 is first bound.
     */
    public MusicViewHolder selectedHolder;
    private MusicActionListener listener;
    private LayoutInflater inflater;

    public MusicListAdapter(Context context, MusicActionListener listener) {
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(inflater.inflate(R.layout.video_music_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MusicViewHolder holder, final int position) {
        // Example: row 1 takes iconPressed[1]; row 7 is past index 3 and takes iconPressed[3].
        if (position <= iconPressed.length - 1) {
            holder.musicItem.setIcon(iconNormal[position], iconPressed[position]);
        } else {
            holder.musicItem.setIcon(iconNormal[position], iconPressed[iconPressed.length - 1]);
        }
        holder.musicItem.setMusicName(musicNameRes[position]);

        holder.musicItem.setTag(position);
        if (selectedHolder == null) { //第一次
            if (position == 2) {
                selectedHolder = holder;
                selectedHolder.musicItem.setTopTwoSelect(true);
            }
        }
        holder.musicItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second click on the selected row does nothing, except on row 1, which calls
                // onRecordSelected again and skips the deselect below.
                if ((selectedPosition == position) && (selectedPosition != 1)) {
                    //视图不发生变化，其他监听无需触发
                    return;
                }
                // Rows 0 and 2 get the top-two look here; row 1's look is left to the listener,
                // which receives the holder.
                switch (position) {
                    case 0:
                        listener.onMuteSelected();
                        holder.musicItem.setTopTwoSelect(true);
                        break;
                    case 2:
                        listener.onOriginSelected();
                        holder.musicItem.setTopTwoSelect(true);
                        break;
                    case 1:
                        listener.onRecordSelected(holder);
                        break;
                    default:
                        // Example: row 5 plays musicPaths[2], "audio/record_003.wav".
                        listener.onMusicSelected(musicPaths[position - 3]);
                        holder.musicItem.setAfterOneIconSelector(true);
                        break;
                }

                //restore  state
                // A holder recycled into this row lost the old look when it was rebound, so only
                // another holder is cleared.
                boolean otherHolder = selectedHolder != holder;
                // Switches on the previous selection, which is still held because selectedPosition
                // is only updated at the end.
                switch (selectedPosition) {
                    case 0://静默选中到静默按钮
                        if (otherHolder) {
                            selectedHolder.musicItem.setTopTwoSelect(false);
                        }
                        break;
                    case 2://原声选中（默认）的时候点击其他音乐
                        if (otherHolder) {
                            selectedHolder.musicItem.setTopTwoSelect(false);
                        }
                        break;
                    case 1:
                        // Leaving row 1 for another row hides its progress bar and tells the
                        // listener. Clicking row 1 again keeps both.
                        if (selectedPosition != position) {
                            selectedHolder.musicItem.setProgressBarVisible(false);
                            listener.onRecordDeselected(selectedHolder);
                        }
                        break;
                    default:
                        if (otherHolder) {
                            selectedHolder.musicItem.setAfterOneIconSelector(false);
                        }
                        break;
                }
                // Stored last so the switch above sees the previous choice.
                selectedHolder = holder;
                selectedPosition = position;
            }
        });
        //如果当前被判定为重用的，就置为选中状态
        if (selectedPosition == position) {
            selectedHolder = holder;
            // Row 1, when selected, gets the icon-selector look here like the music rows.
            if ((selectedPosition == 0) || (selectedPosition == 2)) {
                holder.musicItem.setTopTwoSelect(true);
            } else {
                holder.musicItem.setAfterOneIconSelector(true);
            }
        } else {
            // A recycled holder drops the look of the row that it showed before.
            holder.musicItem.setTopTwoSelect(false);
            holder.musicItem.setAfterOneIconSelector(false);
        }
    }

    @Override
    public int getItemCount() {
        return iconNormal.length;
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {
        VideoMusicItemView musicItem;

        public MusicViewHolder(final View view) {
            super(view);
            musicItem = (VideoMusicItemView) view;
        }
    }


    public interface MusicActionListener {
        /**
         * onRecordSelected gets the clicked holder; onRecordDeselected gets the previously
         * selected holder once its progress bar is hidden.
         */
        void onRecordSelected(MusicViewHolder view);

        void onRecordDeselected(MusicViewHolder view);

        void onMusicSelected(String musicPath);

        void onOriginSelected();

        void onMuteSelected();
    }
}
