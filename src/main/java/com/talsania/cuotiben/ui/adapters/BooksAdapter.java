/*
 * Shows a list of Book entries as cards, each with a processing-progress view or a mail status
 * icon, the creation time, up to three thumbnail images and the total image count. Data comes in
 * through addData, which either replaces the held list or appends to it and then refreshes the
 * whole list. When the first-item animation flag is set, position 0 gets its own view type:
 * onCreateViewHolder builds that view at zero height and computes the target height.
 * onBindViewHolder then grows it with a bouncing animation. Item clicks, image-strip clicks and
 * the start and end of that animation are reported to one optional listener.
 */
package com.talsania.cuotiben.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.app.MyApplication;
import com.talsania.cuotiben.beans.Book;
import com.talsania.cuotiben.beans.BookImage;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.obbelix.images.UImageLoader;
import com.obbelix.utils.DisplayUtils;
import com.obbelix.utils.LogUtils;
import com.obbelix.widgets.CycleView;

import java.util.List;

public class BooksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEWTYPE_DEFAULT = 0;
    private static final int VIEWTYPE_SHOW_ANIMATION = 1;

    /**
     * Target pixel height for the expanding first item; it is written in onCreateViewHolder for
     * the animated view type, which RecyclerView always runs before binding that holder.
     */
    private int mFirstItemHeight;
    /**
     * Read both when choosing the view type and inside the animation callbacks, so clearing it
     * stops later notifications as well as later animations.
     */
    private boolean isFirstItemHasAnimation;

    /**
     * Number of thumbnail slots per card; it must match the three image views looked up in
     * BookViewHolder.
     */
    private static final int SHOW_ITEM_IMAGE_COUNT = 3;

    private List<Book> mBookList;

    private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;

    public BooksAdapter(boolean isFirstItemHasAnimation) {
        this.isFirstItemHasAnimation = isFirstItemHasAnimation;
    }

    public void setFirstItemHasAnimation(boolean isFirstItemHasAnimation) {
        this.isFirstItemHasAnimation = isFirstItemHasAnimation;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.activity_books_item,
                                           parent,
                                           false);
        if (viewType == VIEWTYPE_SHOW_ANIMATION) {
            // Converts the dp90 dimension resource into pixels through DisplayUtils, giving the
            // height the first item grows to.
            mFirstItemHeight = DisplayUtils.dp2px(MyApplication.getContext(),
                                                  DisplayUtils.getDimenXmlDef(MyApplication.getContext(),
                                                                              R.dimen.dp90));
            // The first item starts fully collapsed at height 0 so that the animator in
            // onBindViewHolder can grow it from nothing.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                                                               0));
        }
        return new BookViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is special, and only while the flag is set; after
        // setFirstItemHasAnimation(false) a rebind of position 0 uses the default type and keeps
        // its normal height.
        if (position == 0 && isFirstItemHasAnimation) {
            return VIEWTYPE_SHOW_ANIMATION;
        }
        return VIEWTYPE_DEFAULT;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final BookViewHolder holder = (BookViewHolder) viewHolder;

        if (position == 0 && isFirstItemHasAnimation) {
            // Each frame writes the animated value straight into the item height. For example,
            // with a 270 px target the height rises from 0 to 270 over 450 ms and settles with a
            // bounce at the end.
            ValueAnimator animator = ValueAnimator.ofInt(0, mFirstItemHeight);
            animator.setTarget(holder.itemView);
            animator.setInterpolator(new BounceInterpolator());
            animator.setDuration(450);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int currentHeight = (Integer) animation.getAnimatedValue();
                    holder.itemView.getLayoutParams().height = currentHeight;
                    // Changing the layout params alone does not trigger a new layout;
                    // requestLayout makes each new height take effect on that frame.
                    holder.itemView.requestLayout();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The flag is checked again when the callback fires, so clearing it while the
                    // animation runs suppresses the notification.
                    if(mOnRecyclerViewItemClickListener != null && isFirstItemHasAnimation){
                        mOnRecyclerViewItemClickListener.onAnimationStart();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if(mOnRecyclerViewItemClickListener != null && isFirstItemHasAnimation){
                        mOnRecyclerViewItemClickListener.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    if(mOnRecyclerViewItemClickListener != null && isFirstItemHasAnimation){
                        mOnRecyclerViewItemClickListener.onAnimationEnd();
                    }
                    animator.removeAllListeners();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }

        // The animation has already been started at this point, so a null entry still expands at
        // position 0 but returns before any content is bound.
        Book book = mBookList.get(position);
        if (book == null) {
            return;
        }

        // The states are checked in priority order: in progress, mail sent, mail failed, then
        // idle. Every branch sets all three status views explicitly, so a recycled holder keeps no
        // visibility from the previous book.
        if (book.isDoing()) {
            holder.bookStatusView.setVisibility(View.VISIBLE);
            holder.bookStatusView.setProgress(book.getProcess());

            holder.bookStatusArrowView.setVisibility(View.GONE);
            holder.bookMailView.setVisibility(View.GONE);
        } else if (book.isSendEmailSuccess()) {
            holder.bookStatusView.setVisibility(View.GONE);

            holder.bookStatusArrowView.setVisibility(View.VISIBLE);
            holder.bookMailView.setVisibility(View.VISIBLE);
            holder.bookMailView.setImageResource(R.drawable.icon_mail_success);
        } else if (book.isSendEmailFailure()) {
            holder.bookStatusView.setVisibility(View.GONE);

            holder.bookStatusArrowView.setVisibility(View.VISIBLE);
            holder.bookMailView.setVisibility(View.VISIBLE);
            holder.bookMailView.setImageResource(R.drawable.icon_mail_failure);
        } else {
            holder.bookStatusView.setVisibility(View.GONE);

            holder.bookStatusArrowView.setVisibility(View.VISIBLE);
            holder.bookMailView.setVisibility(View.GONE);
        }

        holder.bookDateView.setText(mBookList.get(position)
                                             .getCreatetime());

        List<BookImage> images = book.getImages();
        // Example: a book with 2 images shows and loads slots 0 and 1 and hides slot 2. A book
        // with 5 images fills all three slots and ignores the rest.
        if (images != null && images.size() != 0) {
            for (int i = 0; i < SHOW_ITEM_IMAGE_COUNT; i++) {
                if (images.size() > i) {
                    holder.bookImageViews[i].setVisibility(View.VISIBLE);
                    holder.bookImageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Images load asynchronously through UImageLoader, with icon_picture_bg shown
                    // until the real image is available.
                    UImageLoader.INSTANCE.displayImage(images.get(i)
                                                             .getUrl(),
                                                       R.drawable.icon_picture_bg,
                                                       holder.bookImageViews[i]);
                } else {
                    holder.bookImageViews[i].setVisibility(View.GONE);
                }
            }
        } else {
            // No images: every slot is hidden, since a recycled holder may show another book's.
            for (ImageView imageView : holder.bookImageViews) {
                imageView.setVisibility(View.GONE);
            }
        }

        // The count text uses the full list size, not the number of visible slots, so 5 images
        // show 5 even though only 3 thumbnails appear. A null list counts as 0.
        String countStr = holder.bookImageCountView.getContext()
                                                   .getString(R.string.books_images_count,
                                                              images != null ? images.size() : 0);
        holder.bookImageCountView.setText(countStr);

        // The position is captured at bind time, and the listener field is read only at click
        // time, so a listener set after binding still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRecyclerViewItemClickListener != null) {
                    mOnRecyclerViewItemClickListener.onItemClick(holder.itemView,
                                                                 position);
                }
            }
        });

        // A tap on the thumbnail strip is reported separately through onItemImageClick, still
        // passing the whole item view and its position.
        holder.bookImageViewsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRecyclerViewItemClickListener != null) {
                    mOnRecyclerViewItemClickListener.onItemImageClick(holder.itemView,
                                                                      position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so no bind can reach mBookList.get before addData has
        // run.
        return mBookList == null ? 0 : mBookList.size();
    }

    public List<Book> getData() {
        return mBookList;
    }

    /**
     * Null or empty input is only logged, and the list and display stay unchanged. When isMore is
     * set and a list is already held, the new books are appended to that list object. Otherwise
     * the given list reference itself becomes the data. Either change is followed by a full
     * refresh.
     */
    public void addData(List<Book> bookList, boolean isMore) {
        if (bookList != null && !bookList.isEmpty()) {
            if (isMore) {
                if (mBookList != null) {
                    mBookList.addAll(bookList);
                } else {
                    mBookList = bookList;
                }
            } else {
                mBookList = bookList;
            }

            notifyDataSetChanged();
        } else {
            LogUtils.e("bookList is null!!!");
        }
    }

    /**
     * Looks up each card's child views once, so binding does not search the view tree again. Image
     * slot order 0 to 2 follows image ids 1 to 3.
     */
    class BookViewHolder extends RecyclerView.ViewHolder {
        public CycleView bookStatusView;
        public ImageView bookStatusArrowView;
        public TextView bookDateView;
        public ImageView bookMailView;
        public ImageView[] bookImageViews;
        public View bookImageViewsLayout;
        public TextView bookImageCountView;

        public BookViewHolder(View itemView) {
            super(itemView);

            bookStatusView = (CycleView) itemView.findViewById(R.id.books_item_status);
            bookStatusArrowView = (ImageView) itemView.findViewById(R.id.books_item_status_arrow);
            bookDateView = (TextView) itemView.findViewById(R.id.books_item_date);
            bookMailView = (ImageView) itemView.findViewById(R.id.books_item_mail);

            bookImageViews = new ImageView[SHOW_ITEM_IMAGE_COUNT];
            bookImageViewsLayout = itemView.findViewById(R.id.books_item_image_layout);
            bookImageViews[0] = (ImageView) itemView.findViewById(R.id.books_item_image_1);
            bookImageViews[1] = (ImageView) itemView.findViewById(R.id.books_item_image_2);
            bookImageViews[2] = (ImageView) itemView.findViewById(R.id.books_item_image_3);
            bookImageCountView = (TextView) itemView.findViewById(R.id.books_item_image_count);
        }
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        mOnRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    /**
     * Receives row clicks, image-strip clicks and the start and end of the first item's expansion.
     * End is also sent when the animation is cancelled.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);

        void onItemImageClick(View view, int position);

        /**
         * 第一个item的展开动画开始
         */
        void onAnimationStart();

        /**
         * 第一个item的展开动画结束或取消
         */
        void onAnimationEnd();
    }
}
