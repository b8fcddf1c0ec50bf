/*
 * Builds the key-indicator screen in code. The root nodes of the tree become cards, split into
 * grid pages inside a ViewPager with a dot indicator, then a line chart, then the tree list taking
 * the remaining height. A card tap finds its root node by page offset plus grid position and, when
 * that node has children, gives the chart the series from lineOf.
 */
package com.example.netvmeet.scene.keyindex;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.netvmeet.BI.views.CircleIndicator;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.scene.keyindex.adapter.KeyIndexGridViewAdapter;
import com.example.netvmeet.scene.keyindex.adapter.KeyIndexViewPageAdapter;
import com.example.netvmeet.scene.keyindex.bean.KeyIndex;
import com.example.netvmeet.scene.keyindex.bean.keyIndexLinebean;
import com.example.netvmeet.scene.keyindex.util.keyindexTreeHelp;
import com.example.netvmeet.scene.keyindex.view.KeyIndexLineChart;
import com.example.netvmeet.scene.keyindex.view.keyIndexGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 关键指标: pages of indicator cards (current against previous value, six per page) above the
 * expandable indicator tree. Both come from keyindexTreeHelp's indicator rows. A tapped card with
 * several periods shows them as two lines (current and previous values) in the chart between.
 */
public class KeyIndexActivity extends BaseActivity {
    private static final int CARDS_PER_PAGE = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        t_back_text.setText("关键指标");
        List<Node> nodes = new keyindexTreeHelp().buildTree();

        // A root's name is "name⊥unit⊥...⊥now_last"; the card shows its name, unit and both values.
        List<KeyIndex> cards = new ArrayList<>();
        // roots is filled in the same order as cards, so an index into cards is also an index into
        // roots, which the click handler relies on.
        final List<Node> roots = new ArrayList<>();
        for (Node n : nodes) {
            if (n.getParent() == null) {
                roots.add(n);
                String[] parts = n.getName().split("\u22A5");
                // The last ⊥ field holds both values joined by "_", e.g. "12.5_10.3" gives now
                // 12.5 and last 10.3.
                String[] values = parts[parts.length - 1].split("_");
                cards.add(new KeyIndex(parts[0], parts[1], values[0], values[1]));
            }
        }
        // 240 dp in pixels; the grid pages get this height and the chart gets half of it.
        int gridHeight = (int) (240 * getResources().getDisplayMetrics().density);
        final KeyIndexLineChart chart = new KeyIndexLineChart(this);
        List<View> pages = new ArrayList<>();
        // Steps through the cards six at a time, e.g. 14 cards give pages of 6, 6 and 2, each page
        // a subList view of cards.
        for (int i = 0; i < cards.size(); i += CARDS_PER_PAGE) {
            List<KeyIndex> page = cards.subList(i, Math.min(cards.size(), i + CARDS_PER_PAGE));
            keyIndexGridView grid = new keyIndexGridView(this, new KeyIndexGridViewAdapter(this, page, gridHeight));
            // Copies the page's starting offset into a final local for the lambda, so position 2
            // on the second page maps to roots index 8.
            final int first = i;
            grid.setOnItemClickListener((parent, view, position, id) -> {
                Node card = roots.get(first + position);
                // Only cards with child periods change the chart; tapping a card without children
                // leaves the chart as it was.
                if (card.getChildren().size() > 0) {
                    chart.setDateSource(lineOf(card));
                }
            });
            pages.add(grid);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new KeyIndexViewPageAdapter(pages));
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight));
        CircleIndicator indicator = new CircleIndicator(this, null);
        indicator.setViewPager(pager);
        root.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (16 * getResources().getDisplayMetrics().density)));
        root.addView(chart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight / 2));
        ListView treeList = new ListView(this);
        treeList.setAdapter(new keyIndexTreeAdapter(treeList, this, nodes));
        // Height 0 with weight 1 gives the tree list whatever height is left below the fixed
        // pager, indicator and chart.
        root.addView(treeList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /** An indicator's periods (the card, then its children) as lines scaled between their extremes. */
    private static keyIndexLinebean lineOf(Node card) {
        // Copying the children first means the insertion below changes only this local list.
        List<Node> periods = new ArrayList<>(card.getChildren());
        periods.add(0, card);
        List<String> labels = new ArrayList<>();
        List<Float> now = new ArrayList<>(), last = new ArrayList<>();
        // Starting at the opposite extremes lets the first period's values replace both bounds;
        // -Float.MAX_VALUE is used because Float.MIN_VALUE is the smallest positive float, not the
        // most negative.
        float max = -Float.MAX_VALUE, min = Float.MAX_VALUE;
        for (Node p : periods) {
            String[] parts = p.getName().split("\u22A5");
            // In a period node, field 2 is the axis label and field 3 is the "now_last" pair.
            String[] values = parts[3].split("_");
            labels.add(parts[2]);
            float n = Float.parseFloat(values[0]), l = Float.parseFloat(values[1]);
            now.add(n);
            last.add(l);
            max = Math.max(max, Math.max(n, l));
            min = Math.min(min, Math.min(n, l));
        }
        String[] parts = card.getName().split("\u22A5");
        keyIndexLinebean line = new keyIndexLinebean();
        line.setName(parts[0]);
        line.setUnit(parts[1]);
        line.setLabels(labels);
        // The sub-labels are the lowest and highest values as text, lowest first.
        line.setSubLabels(Arrays.asList(String.valueOf(min), String.valueOf(max)));
        line.setValues(now);
        line.setLastValues(last);
        // The index counts the periods including the card itself, so a card with 3 children gives
        // 4.
        line.setIndex(periods.size());
        // Here nowValue and lastValue carry the maximum and minimum over both series, not the
        // card's own current and previous values.
        line.setNowValue(max);
        line.setLastValue(min);
        return line;
    }
}
