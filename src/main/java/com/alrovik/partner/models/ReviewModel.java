/*
 * Holds rating totals, a count of new reviews, and two review lists, last_reviews and reviewList.
 */
package com.alrovik.partner.models;

import java.util.ArrayList;

public class ReviewModel {
    public ArrayList<LatestReviewModel> last_reviews;
    public int total_rating;
    public float final_review;
    public ArrayList<LatestReviewModel> reviewList;
    public int new_review_count;
}
