/*
 * Two tests cover the company trees built from the HANA rows and a plant's own page. The first
 * opens the generation tree through menu row 2 and waits for the rfd_yx.dat download. It then
 * expands the company and opens a plant, checking the plant's figures and its month line, and
 * reloads the plant to show its table keeps four rows. The second feeds hand-made rows to
 * BITreeHelper. It checks the parent links by pid, the level limit and which roots are shown,
 * first with no account row and then with account rows that set the company code.
 */
package com.example.netvmeet.bi;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Views.LineBarView;
import com.example.netvmeet.BITree.fadian.FaDianTreeActivity;
import com.example.netvmeet.BITree.fadian.SingleFaDianActivity;
import com.example.netvmeet.BITree.util.BITreeHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.HintActivity;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.tbl.activity.AppAnalyzeActivity;
import com.fentara.netsocket.data.Row;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The company trees of set HANA, downloaded from the server, and a plant's own page. */
public class BiTreesTest extends AppTestBase {

    /** 发电统计: the tree roots at the account's company, opens a plant, whose month line is its rfd_yx rows. */
    @Test
    public void generationTreeOpensAPlant() throws Exception {
        // The screens read the account row, so they are built only once it has been loaded.
        await(() -> MyApplication.myRow != null);
        // Download broadcasts are collected before the screen opens, so none sent while it loads
        // are missed.
        List<Intent> downloads = receive("iHN.chng.com.cn.socket_getfileSuccess");
        AppAnalyzeActivity menu = Robolectric.buildActivity(AppAnalyzeActivity.class, new Intent(context(), AppAnalyzeActivity.class)).setup().get();
        ((ListView) menu.findViewById(R.id.apply_analyze_list)).performItemClick(null, 2, 2);
        FaDianTreeActivity tree = Robolectric.buildActivity(FaDianTreeActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // On opening, the tree screen at once starts HintActivity.
        assertEquals(HintActivity.class.getName(), shadowOf(tree).getNextStartedActivity().getComponent().getClassName());

        ListView names = tree.findViewById(R.id.firm_names), figures = tree.findViewById(R.id.firm_others);
        // The wait ends only when the adapter is set and the rfd_yx.dat download has been
        // announced.
        await(() -> names.getAdapter() != null && downloads.stream().anyMatch(i -> "rfd_yx.dat".equals(i.getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS"))));
        assertEquals("320.50", ((TextView) tree.findViewById(R.id.layout_bi_report_dashboard_date_space)).getText().toString());
        assertEquals("92.50%", ((TextView) tree.findViewById(R.id.layout_bi_report_dashboard_year_percentage_space)).getText().toString());
        // Before expanding there is one root, the account's company; expanding it gives three
        // rows, with the plant at position 1.
        assertEquals(1, names.getAdapter().getCount());
        names.performItemClick(null, 0, 0); // expand the company
        assertEquals(3, figures.getAdapter().getCount());
        assertEquals("示例电厂", ((Node) figures.getAdapter().getItem(1)).getName());

        // Row 1 of the figures list starts the plant's page.
        figures.performItemClick(null, 1, 1);
        Intent open = shadowOf(tree).getNextStartedActivity();
        SingleFaDianActivity plant = Robolectric.buildActivity(SingleFaDianActivity.class, open).setup().get();
        assertEquals("180.25", ((TextView) plant.findViewById(R.id.layout_bi_report_dashboard_date_space)).getText().toString());
        LineBarObj chart = ((LineBarView) plant.findViewById(R.id.profit_detaile_line_chart)).getLineBarObj();
        // A December month line has one legend for each of its 31 days.
        assertEquals(31, chart.getLegends().length); // December
        assertEquals("2026年12月01日", chart.getLegends()[0]);
        // Three days have values; they form the first series of the chart.
        assertEquals(Arrays.asList(170f, 180.25f, 190f), Arrays.asList(chart.getData().values().iterator().next()));
        // The axis bounds are 190 and 150, below the lowest value of 170.
        assertEquals(190f, chart.getYMax(), 0);
        assertEquals(150f, chart.getYMin(), 0);
        // A reload leaves the plant table as it was.
        plant.loadData();
        // The rfd_yx table still has 4 rows after the reload, so its rows are not added a second
        // time.
        assertEquals(4, MyApplication.hanaSet.getTable("rfd_yx").rows.size());
    }

    /** Rows link to parents by pid; the level filter drops deeper rows and their subtree; an orphan hangs nowhere. */
    @Test
    public void treeLinksRowsByPidUpToTheLevel() throws Exception {
        // Waits for the app's own account request, so it cannot overwrite myRow while this test
        // sets it.
        await(() -> MyApplication.myRow != null); // the app's own request, done before the rows change
        // With no account row, only rows that are their own parent count as roots.
        MyApplication.myRow = null; // roots are rows that are their own parent
        // With a level limit of 2, D at level 3 is dropped and A, B, C and E remain. E's pid X
        // matches no row.
        List<Node> all = BITreeHelper.buildTree(Arrays.asList(
                new Row("rowid1≈A∫pid≈A∫name≈a∫TLEVEL≈0"), new Row("rowid1≈B∫pid≈A∫name≈b∫TLEVEL≈1"),
                new Row("rowid1≈C∫pid≈B∫name≈c∫TLEVEL≈2"), new Row("rowid1≈D∫pid≈C∫name≈d∫TLEVEL≈3"),
                new Row("rowid1≈E∫pid≈X∫name≈e∫TLEVEL≈1")), 2);
        assertEquals(4, all.size());
        // all.get(2) is C: level 2, hung under B.
        assertEquals(2, all.get(2).getLevel());
        assertEquals(all.get(1), all.get(2).getParent());
        // E, the orphan, has no parent.
        assertNull(all.get(3).getParent());
        // Only A is shown: E is not its own parent, so it is no root, and A's children appear only
        // once A is expanded.
        assertEquals(1, BITreeHelper.flattenRoots(all).size());
        all.get(0).setExpandedState(true);
        // Expanding A adds its child B to the shown list.
        assertEquals(2, BITreeHelper.flattenRoots(all).size());

        // With the account's company code set to B, the shown tree starts at B, even though A is a
        // root in these rows.
        MyApplication.myRow = new Row("comCode≈B");
        BITreeHelper.buildTree(Arrays.asList(new Row("rowid1≈A∫pid≈A∫name≈a"), new Row("rowid1≈B∫pid≈A∫name≈b")), 4);
        // flattenRoots(null) works from the tree built last.
        List<Node> shown = BITreeHelper.flattenRoots(null);
        assertEquals("b", shown.get(0).getName());
        assertEquals(1, shown.size());
        assertEquals("B", BITreeHelper.getComCode());
        // For this account row's code, getComCode gives "HN01" rather than the row's own value.
        MyApplication.myRow = new Row("comCode≈v111");
        assertEquals("HN01", BITreeHelper.getComCode());
    }
}
