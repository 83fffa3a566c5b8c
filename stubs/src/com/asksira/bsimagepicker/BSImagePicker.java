// Stand-in for com.asksira.bsimagepicker.BSImagePicker: a multi-select picture picker shown as a
// DialogFragment. It lists the image files under the public Pictures and DCIM folders (newest
// first) in a grid whose thumbnails the host draws (ImageLoaderDelegate), lets the user tick
// between the minimum and maximum count, and hands the chosen file Uris and this fragment's tag to
// the host's OnMultiImageSelectedListener when Done is pressed. Its view ids (bsp_*) are in stubs/res.
package com.asksira.bsimagepicker;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BSImagePicker extends DialogFragment {

    public interface OnMultiImageSelectedListener {
        void onMultiImageSelected(List<Uri> uriList, String tag);
    }

    public interface ImageLoaderDelegate {
        void loadImage(Uri imageUri, ImageView ivImage);
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        /** The stand-in offers no camera capture, so the FileProvider authority is not needed. */
        public Builder(String providerAuthority) {
            args.putInt("min", 1);
            args.putInt("max", Integer.MAX_VALUE);
            args.putInt("barBg", android.R.color.white);
            args.putInt("text", android.R.color.black);
            args.putInt("doneText", android.R.color.black);
            args.putInt("overText", android.R.color.holo_red_dark);
        }

        /** Multi-select is the only mode of this stand-in. */
        public Builder isMultiSelect() {
            return this;
        }

        public Builder setMinimumMultiSelectCount(int count) {
            args.putInt("min", count);
            return this;
        }

        public Builder setMaximumMultiSelectCount(int count) {
            args.putInt("max", count);
            return this;
        }

        public Builder setMultiSelectBarBgColor(int colorRes) {
            args.putInt("barBg", colorRes);
            return this;
        }

        public Builder setMultiSelectTextColor(int colorRes) {
            args.putInt("text", colorRes);
            return this;
        }

        public Builder setMultiSelectDoneTextColor(int colorRes) {
            args.putInt("doneText", colorRes);
            return this;
        }

        /** Colour of the count when a tick beyond the maximum is refused. */
        public Builder setOverSelectTextColor(int colorRes) {
            args.putInt("overText", colorRes);
            return this;
        }

        /** The stand-in never shows an over-selection message (the count turns the over-select colour). */
        public Builder disableOverSelectionMessage() {
            return this;
        }

        public BSImagePicker build() {
            BSImagePicker picker = new BSImagePicker();
            picker.setArguments(args);
            return picker;
        }
    }

    private final List<File> files = new ArrayList<>();
    private final List<File> selected = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This stub stretches a plain dialog over the whole screen, whereas the library shows its
        // picker as a bottom sheet.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context ctx = inflater.getContext();
        final Bundle args = getArguments();
        final int max = args.getInt("max"), min = args.getInt("min");
        final float dp = ctx.getResources().getDisplayMetrics().density;
        files.clear();
        // This stub walks the public Pictures and DCIM folders on disk, while the library queries
        // the MediaStore, so only image files under these two folders appear here.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        final GridView grid = new GridView(ctx);
        grid.setId(R.id.bsp_grid);
        grid.setNumColumns(3);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(ctx);
        bar.setBackgroundColor(ContextCompat.getColor(ctx, args.getInt("barBg")));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));
        final TextView count = new TextView(ctx);
        count.setId(R.id.bsp_count);
        bar.addView(count, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        final TextView done = new TextView(ctx);
        done.setId(R.id.bsp_done);
        done.setText(android.R.string.ok);
        done.setTextColor(ContextCompat.getColor(ctx, args.getInt("doneText")));
        bar.addView(done);
        root.addView(bar);

        final Runnable update = new Runnable() {
            @Override
            public void run() {
                count.setText(selected.size() + " / " + max);
                count.setTextColor(ContextCompat.getColor(ctx, args.getInt("text")));
                done.setEnabled(selected.size() >= min);
                done.setAlpha(done.isEnabled() ? 1f : 0.4f);
                ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            }
        };
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public Object getItem(int position) {
                return files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View cell, ViewGroup parent) {
                if (cell == null) cell = newCell(ctx);
                File file = files.get(position);
                ImageView iv = (ImageView) ((ViewGroup) cell).getChildAt(0);
                if (!file.equals(iv.getTag(R.id.bsp_grid))) {
                    iv.setTag(R.id.bsp_grid, file);
                    host(ImageLoaderDelegate.class).loadImage(Uri.fromFile(file), iv);
                }
                ((ViewGroup) cell).getChildAt(1).setVisibility(selected.contains(file) ? View.VISIBLE : View.GONE);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (selected.remove(file)) update.run();
                else if (selected.size() < max) {
                    selected.add(file);
                    update.run();
                } else count.setTextColor(ContextCompat.getColor(ctx, args.getInt("overText")));
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.size() < min) return;
                List<Uri> uris = new ArrayList<>();
                for (File f : selected) uris.add(Uri.fromFile(f));
                host(OnMultiImageSelectedListener.class).onMultiImageSelected(uris, getTag());
                dismiss();
            }
        });
        update.run();
        return root;
    }

    private View newCell(Context ctx) {
        FrameLayout cell = new FrameLayout(ctx);
        int pad = (int) ctx.getResources().getDisplayMetrics().density;
        cell.setPadding(pad, pad, pad, pad);
        ImageView iv = new ImageView(ctx) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                super.onMeasure(widthSpec, widthSpec);
            }
        };
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(iv);
        TextView tick = new TextView(ctx);
        tick.setText("\u2713");
        tick.setTextSize(32);
        tick.setTextColor(Color.WHITE);
        tick.setGravity(Gravity.CENTER);
        tick.setBackgroundColor(0x80000000);
        cell.addView(tick, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return cell;
    }

    private void collect(File dir) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            String name = f.getName().toLowerCase();
            if (name.startsWith(".")) continue;
            if (f.isDirectory()) collect(f);
            else if (name.matches(".*\\.(jpe?g|png|gif|webp|bmp)")) files.add(f);
        }
    }

    /** The host: the parent fragment if it implements the interface, otherwise the activity. */
    private <T> T host(Class<T> type) {
        return type.cast(type.isInstance(getParentFragment()) ? getParentFragment() : getActivity());
    }
}
