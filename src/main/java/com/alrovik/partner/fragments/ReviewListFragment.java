/*
 * Shows the restaurant's overall rating, its review count and a scrolling list of individual
 * reviews. When the views are bound it attaches an adapter that reads straight from the shared
 * reviews list, then requests the reviews endpoint for the logged-in restaurant. The response
 * refills that list, tells the adapter, and fills the header fields. The list is only changed
 * inside that callback and is followed at once by notifyDataSetChanged, so the adapter's count and
 * contents stay in step.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.models.LatestReviewModel;
import com.alrovik.partner.models.ReviewModel;
import com.alrovik.partner.network.ApiEndPoints;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.ArrayList;

/**
 * The restaurant's reviews and ratings.
 */
public class ReviewListFragment extends BaseFragment {
    /**
     * Backing data for ReviewsAdapter. It is final and is cleared and refilled rather than
     * replaced, so the adapter and the callback always share one instance.
     */
    private final ArrayList<LatestReviewModel> reviews = new ArrayList<>();
    private RecyclerView rvReviews;
    private TextView tvRating, tvTotalReviews, tvNoRecord;
    private SimpleRatingBar ratingBar;

    public static ReviewListFragment getInstance() {
        return new ReviewListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review_list, container, false);
    }

    @Override
    protected void initViews(View view) {
        tvRating = view.findViewById(R.id.tvRating);
        tvTotalReviews = view.findViewById(R.id.tvTotalreview);
        tvNoRecord = view.findViewById(R.id.tvNoRecord);
        ratingBar = view.findViewById(R.id.rating);
        rvReviews = view.findViewById(R.id.rvReviews);
        // The adapter is attached before the request, so the list is shown empty until the
        // response arrives.
        rvReviews.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvReviews.setAdapter(new ReviewsAdapter());
        // The request runs each time the views are bound, so a recreated view sends a new request.
        fetchReviews();
    }

    private void fetchReviews() {
        AndroidNetworking.get(ApiEndPoints.reviews)
                .addQueryParameter("restaurant_id", loggedInRestaurant.id)
                .build()
                .getAsObject(ReviewModel.class, new ParsedRequestListener<ReviewModel>() {
                    @Override
                    public void onResponse(ReviewModel response) {
                        // The request can finish after the view is gone; this skips updating views
                        // that are no longer on screen.
                        if (getView() == null) return;
                        // Clearing first means a reload replaces the old reviews instead of
                        // appending duplicates. A null reviewList leaves the list empty, which
                        // then shows the no-record note.
                        reviews.clear();
                        if (response.reviewList != null) reviews.addAll(response.reviewList);
                        rvReviews.getAdapter().notifyDataSetChanged();
                        tvNoRecord.setVisibility(reviews.isEmpty() ? View.VISIBLE : View.GONE);
                        ratingBar.setRating(response.final_review);
                        // The header shows final_review as-is followed by "/5"; the star bar above
                        // gets the same value.
                        tvRating.setText(response.final_review + "/5");
                        tvTotalReviews.setText(response.total_rating + " total reviews");
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure only the note is shown; the list and header keep whatever
                        // they held before.
                        if (getView() != null) tvNoRecord.setVisibility(View.VISIBLE);
                    }
                });
    }

    private class ReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. Child views
            // are looked up on every bind rather than cached in the holder.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The rating arrives as text and is parsed with Float.parseFloat, so it must be
            // numeric when present; a null rating shows zero stars.
            LatestReviewModel review = reviews.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tvName)).setText(review.first_name);
            ((TextView) holder.itemView.findViewById(R.id.tvMessage)).setText(review.message);
            ((TextView) holder.itemView.findViewById(R.id.tvDate)).setText(review.created);
            ((SimpleRatingBar) holder.itemView.findViewById(R.id.rating)).setRating(review.rating == null ? 0 : Float.parseFloat(review.rating));
        }

        @Override
        public int getItemCount() {
            // Count comes from the same shared list the response callback refills.
            return reviews.size();
        }
    }
}
