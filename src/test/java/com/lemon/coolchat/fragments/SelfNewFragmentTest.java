package com.lemon.coolchat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.MainActivity;
import com.lemon.coolchat.base.MyApplication;

import org.junit.Test;

/** The main screen's "me" page: the header from the server, its three pages, the support contacts. */
public class SelfNewFragmentTest extends AppTestBase {

    @Test
    public void showsTheServerHeaderLoadsEachPageWhenFirstShownAndOffersSupport() {
        MainActivity main = meTab(null);
        JsonObject self = selfOnServer();
        TextView name = main.findViewById(R.id.member_tv);
        waitFor(() -> self.get("nickname").getAsString().equals(name.getText().toString()));
        assertEquals(self.get("uid").getAsString(), ((TextView) main.findViewById(R.id.member_id_tv)).getText().toString());

        SelfNewFragment me = fragment(main.getSupportFragmentManager(), SelfNewFragment.class);
        ViewPager pager = main.findViewById(R.id.vipCenter);
        // The "me" page opens on its third page.
        assertEquals(2, pager.getCurrentItem());
        RecyclerView videos = fragment(me.getChildFragmentManager(), MediaUploadFragment.class).getView().findViewById(R.id.recyclerView);
        RecyclerView photos = fragment(me.getChildFragmentManager(), GalleryFragment.class).getView().findViewById(R.id.right_recycler_view);
        // Pages load lazily: the video list has no adapter until its page is shown.
        assertNull(videos.getAdapter());
        TabLayout tabs = main.findViewById(R.id.tableLayout);
        assertEquals(R.drawable.tab_my_checked, tabIcon(tabs, 2));
        pager.setCurrentItem(0);
        waitFor(() -> videos.getAdapter() != null);
        assertEquals(R.drawable.tab_video_checked, tabIcon(tabs, 0));
        assertEquals(R.drawable.tab_photo_normal, tabIcon(tabs, 1));
        // Showing the video page does not load the photo page.
        assertNull(photos.getAdapter());
        pager.setCurrentItem(1);
        waitFor(() -> photos.getAdapter() != null);
        assertEquals(R.drawable.tab_video_normal, tabIcon(tabs, 0));
        assertEquals(R.drawable.tab_photo_checked, tabIcon(tabs, 1));

        main.findViewById(R.id.img_service).performClick();
        tapSheetItem(0);
        Intent whatsapp = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        // The support link starts with wa.me plus supportPhone and carries "ID:" plus the user's
        // uid.
        assertTrue(whatsapp.getDataString().startsWith("https://wa.me/" + MyApplication.supportPhone));
        assertTrue(whatsapp.getDataString().contains("ID:" + self.get("uid").getAsString()));
    }

    private static int tabIcon(TabLayout tabs, int index) {
        ImageView icon = tabs.getTabAt(index).getCustomView().findViewById(R.id.tab_icon);
        // Compares by the resource id the drawable was created from, not by the drawable object.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
