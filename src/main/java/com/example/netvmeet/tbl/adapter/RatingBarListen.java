/*
 * Copies a rating bar's new star count into the row's "score" field as a string, after updating
 * the bar's displayed count.
 */
package com.example.netvmeet.tbl.adapter;

import com.example.netvmeet.views.XLHRatingBar;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.data.Row;

public class RatingBarListen implements XLHRatingBar.OnRatingChangeListener {

    private Row row;
    private XLHRatingBar ratingBar;
    public RatingBarListen(Row row, XLHRatingBar ratingBar) {
        this.row = row;
        this.ratingBar = ratingBar;
    }

    @Override
    public void onRatingChange(int selectedCount) {
        ratingBar.setCountSelected(selectedCount);  // 星星颜色变化
        // For example, 4 stars stores "4".
        row.setValue("score", selectedCount + "");
        Tool.log("onRatingChanged", "onRatingChanged " + selectedCount);

    }
}
