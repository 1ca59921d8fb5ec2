package com.valbeno.fragment;

import android.widget.ListView;

import com.valbeno.AccountTestBase;
import com.valbeno.R;
import com.valbeno.activity.GiftsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GiftsFragmentTest extends AccountTestBase {

    @Test
    public void redPacketsWithTheCountOfUnusedOnes() {
        // Lily's account holds the three red packets.
        login("lily", "demo123");
        ListView list = list(open(GiftsActivity.class, null));
        // the count and a divider, then each red packet and a divider
        waitFor(() -> rows(list) == 8);
        // Eight rows: the count and its divider, then three packets with a divider each.
        assertEquals("当前拥有：1 个未使用的红包", text(row(list, 0), R.id.title));
        assertEquals("价值10元", text(row(list, 2), R.id.text));
        assertEquals("可使用", text(row(list, 2), R.id.state));
        assertEquals("已使用", text(row(list, 4), R.id.state));
        assertEquals("已过期", text(row(list, 6), R.id.state)); // never used, past its end
    }
}
