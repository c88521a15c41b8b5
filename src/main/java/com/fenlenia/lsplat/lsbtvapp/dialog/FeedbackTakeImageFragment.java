/*
 * Shows a bottom dialog with a horizontal strip of images the user picks in order, plus buttons to
 * take a photo, open the album and confirm. The inner adapter marks each picked ImageBean with
 * choose set to true and an id equal to its pick number. It keeps maxCount as the number of picks
 * and shares mSelectList with the confirm button, which hands that list to the host. Deselecting
 * an image renumbers the later picks so the ids leave no gaps. The photo and album buttons only
 * forward to the host, which must implement FeedbackTakeImageListener.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.settings.FeedbackContentActivity;

import java.util.ArrayList;
import java.util.List;

public class FeedbackTakeImageFragment extends BaseDialogFragment {

    private RecyclerView mRecyclerView;
    private final List<FeedbackContentActivity.ImageBean> mSelectList = new ArrayList<>();
    private TextView photo;
    private TextView album;
    private TextView sure;

    private FeedbackTakeImageListener listener;
    private List<FeedbackContentActivity.ImageBean> mImageBeanList;
    /**
     * Upper bound on the size of mSelectList; a tap that would pick one more image than this is
     * ignored.
     */
    private int maxSelectLength = 3;

    /**
     * The adapter works on this list object itself and writes the choose and id flags into its
     * beans; the no-arg constructor supplies an empty list.
     */
    public FeedbackTakeImageFragment(List<FeedbackContentActivity.ImageBean> imageBeanList) {
        this.mImageBeanList = imageBeanList;
    }

    public FeedbackTakeImageFragment() {
        this(new ArrayList<>());
    }

    public void setMaxSelectLength(int maxSelectLength) {
        this.maxSelectLength = maxSelectLength;
    }

    /**
     * The host context is the only source of the listener; if it does not implement the interface,
     * the stack trace is printed and all three buttons do nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (FeedbackTakeImageListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_feedback_take_image, container, false);
        mRecyclerView = rootView.findViewById(R.id.image_recyclerview);
        photo = rootView.findViewById(R.id.photo);
        album = rootView.findViewById(R.id.album);
        sure = rootView.findViewById(R.id.sure);

        // A new adapter starts with maxCount 0, so the selection list starts empty with it.
        mSelectList.clear();
        FeedbackTakeImageAdapter mImageAdapter = new FeedbackTakeImageAdapter(mImageBeanList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mImageAdapter);

        photo.setOnClickListener(v -> {
            if (listener != null) {
                listener.toTakePhoto();
            }
        });
        album.setOnClickListener(v -> {
            if (listener != null) {
                listener.toAlbum();
            }
        });
        sure.setOnClickListener(v -> {
            if (listener != null) {
                // Passes the fragment's own mSelectList object, which later taps in the strip keep
                // changing.
                listener.toFeedbackTakeImageSure(mSelectList);
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, once the dialog's window exists: full width, height fitted to the
        // content, pinned to the bottom.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(lp);
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog3;
    }

   class FeedbackTakeImageAdapter extends RecyclerView.Adapter<FeedbackTakeImageHolder>{

        private List<FeedbackContentActivity.ImageBean> imageList = new ArrayList<>();
        /**
         * Number of currently picked images, which is also the last pick number handed out; the
         * click handler keeps the ids on picked beans in the range 1..maxCount.
         */
        private int maxCount = 0;

        public FeedbackTakeImageAdapter(List<FeedbackContentActivity.ImageBean> imageBeanList){
            this.imageList = imageBeanList;
        }

        @NonNull
        @Override
        public FeedbackTakeImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.item_feedback_take_image, null);
            FeedbackTakeImageHolder holder = new FeedbackTakeImageHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull FeedbackTakeImageHolder holder, int position) {
            holder.itemView.setTag(position);
            Glide.with(getActivity()).load(imageList.get(position).getPath()).into(holder.checkImage);
            int id = imageList.get(position).getId();
            // A bean counts as picked only while this adapter has picks; with maxCount at 0, as on
            // a fresh adapter, any leftover id is cleared so earlier selections in the list don't
            // show.
            if (id > 0 && maxCount > 0) {
                holder.check.setBackgroundResource(R.drawable.red_dot);
                holder.check.setText(id + "");
                imageList.get(position).setChoose(true);
            } else {
                holder.check.setText("√");
                holder.check.setBackgroundResource(R.drawable.ash_dot);
                imageList.get(position).setChoose(false);
                imageList.get(position).setId(0);
            }
            // The lambda reads the bean at the position captured when this holder was bound.
            holder.checkImage.setOnClickListener((v) -> {
                if (imageList.get(position).isChoose()) {
                    holder.check.setText("√");
                    holder.check.setBackgroundResource(R.drawable.ash_dot);
                    imageList.get(position).setChoose(false);
                    // Example: picks A=1, B=2, C=3; tapping A sets its id to 0 and maxCount to 2,
                    // and the loop below turns B into 1 and C into 2.
                    int removeId = imageList.get(position).getId();
                    imageList.get(position).setId(0);
                    maxCount--;
                    // Renumber the later selections and rebuild the selected list
                    mSelectList.clear();
                    // The list is rebuilt in adapter position order rather than pick order, still
                    // capped at maxSelectLength; notifyDataSetChanged then redraws every badge
                    // from the new ids.
                    for (int i = 0; i < imageList.size(); i++) {
                        int _id = imageList.get(i).getId();
                        if (removeId < _id) {
                            imageList.get(i).setId(--_id);
                        }
                        if (_id > 0 && mSelectList.size() < maxSelectLength) {
                            mSelectList.add(imageList.get(i));
                        }

                    }
                    notifyDataSetChanged();
                } else {
                    // With the default limit of 3, a fourth tap does nothing; otherwise the image
                    // gets the next pick number and is added to the end of mSelectList.
                    if (mSelectList.size() < maxSelectLength) {
                        holder.check.setBackgroundResource(R.drawable.red_dot);
                        maxCount++;
                        holder.check.setText(maxCount + "");
                        imageList.get(position).setChoose(true);
                        imageList.get(position).setId(maxCount);
                        mSelectList.add(imageList.get(position));
                    }
                }
                // The confirm button shows the pick count in parentheses, or its plain label when
                // nothing is picked.
                if (maxCount > 0) {
                    sure.setText(getString(R.string.sure) +"("+ maxCount+")");
                }else {
                    sure.setText(R.string.sure);
                }
            });

        }

        @Override
        public int getItemCount() {
            return imageList.size();
        }
    }

     class FeedbackTakeImageHolder extends RecyclerView.ViewHolder {
        private ImageView checkImage;
        private TextView check;

        public FeedbackTakeImageHolder(@NonNull View itemView) {
            super(itemView);
            checkImage = itemView.findViewById(R.id.check_image);
            check = itemView.findViewById(R.id.check);
        }
    }
    /**
     * toFeedbackTakeImageSure receives the picked beans, whose ids give the pick order.
     */
    public interface FeedbackTakeImageListener {
        void toTakePhoto();

        void toAlbum();

        void toFeedbackTakeImageSure(List<FeedbackContentActivity.ImageBean> list);
    }
}
