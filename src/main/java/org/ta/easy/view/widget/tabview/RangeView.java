package org.ta.easy.view.widget.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A tabbed view: a row of tabs over one page per tab, each page a list with its empty text. The
 * views of its layout stay below the pages.
 */
public class RangeView extends LinearLayout {
    private final List<FrameLayout> mPages = new ArrayList<>();

    public RangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * One tab per title; the first page shows.
     */
    public void setTabContent(int... titles) {
        LinearLayout tabs = new LinearLayout(getContext());
        FrameLayout pages = new FrameLayout(getContext());
        for (int i = 0; i < titles.length; i++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setVisibility(i == 0 ? VISIBLE : GONE);
            pages.addView(page);
            mPages.add(page);
            Button tab = new Button(getContext());
            tab.setText(titles[i]);
            tab.setOnClickListener(v -> {
                for (FrameLayout p : mPages) {
                    p.setVisibility(p == page ? VISIBLE : GONE);
                }
            });
            tabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(tabs, 0);
        addView(pages, 1);
    }

    /**
     * Gives the page its list; the empty text shows while the adapter has no rows.
     */
    public void setPageUpdate(int page, RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager manager, int emptyText) {
        FrameLayout frame = mPages.get(page);
        frame.removeAllViews();
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
        TextView empty = new TextView(getContext());
        empty.setText(emptyText);
        frame.addView(list);
        frame.addView(empty);
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        };
        adapter.registerAdapterDataObserver(observer);
        observer.onChanged();
    }
}
