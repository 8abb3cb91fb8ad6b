/*
 * Shows a list of tariffs to choose from, each row with a name, a price or a spinner, an image and
 * an info icon, and highlights the row whose position equals the car type stored in TaxiService.
 * Row data arrives as maps and lists indexed by position, plus a price map keyed by car type as a
 * string. Each image is tried first as a bundled drawable named after its file, then as a file in
 * the app's external cache folder, then downloaded from the service host and saved to that folder.
 * Tapping a row stores its position as the car type, tells the click listener and redraws every
 * row, and tapping the info icon opens a dialog of details.
 */
package org.ta.easy.view.recycler;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.ta.easy.R;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.orderConfirm.FPresenterOrderConfirm;

public class RecyclerTariffListInfo extends RecyclerView.Adapter<RecyclerTariffListInfo.ViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * Keyed by row position. Its size alone sets the item count, so every other per-position list
     * and map must cover at least as many rows.
     */
    HashMap<Integer, String> mTarifName;
    /**
     * Maps a row position to a car type, whose string form is the key into pre_tarrifs_price.
     */
    HashMap<Integer, Integer> mTarifCartype = new HashMap<>();
    ArrayList<Integer> tariff_image = new ArrayList<>();
    HashMap<Integer, Double> proporse_list = new HashMap<>();
    /**
     * Maps a car type string to price markup; it may be null, and binding and the dialog both
     * allow for that.
     */
    HashMap<String, String> pre_tarrifs_price;
    Activity activity;
    private ItemClickListener mClickListener;
    FPresenterOrderConfirm presenter;
    int item = 0;
    boolean IsFirst = true;
    ArrayList<Bitmap> bitmap_list = new ArrayList<>();
    ArrayList<String> img_list;
    /**
     * A single spinner shared by all rows, shown when a row is tapped and hidden when any row's
     * image load finishes.
     */
    ProgressBar progressBar;
    ArrayList<String> note_list;
    ArrayList<String> description_list;
    private final Context ctx;

    public RecyclerTariffListInfo(Context context, HashMap<Integer, String> mTarifName, HashMap<Integer, Integer> mTarifCartype
            , HashMap<String, String> pre_tarrifs_price, HashMap<Integer, Double> proporse_list, Activity activity,
                                  ArrayList<String> img_list, ArrayList<String> note_list, ArrayList<String> description_list, ProgressBar progressBar) {
        this.mInflater = LayoutInflater.from(context);
        this.mTarifName = mTarifName;
        this.pre_tarrifs_price = pre_tarrifs_price;
        this.mTarifCartype = mTarifCartype;
        this.proporse_list = proporse_list;
        this.activity = activity;
        this.img_list = img_list;
        this.progressBar = progressBar;
        this.note_list = note_list;
        this.description_list = description_list;
        this.ctx = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_tarif_list_info, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Writes the bitmap as PNG into the cache folder through getOutputMediaFile, which has already
     * posted a load of that file into img. The post runs on the main looper after this method
     * returns, so the file is written by then. PNG is lossless, so the quality value 90 has no
     * effect, and write failures are only logged.
     */
    private void storeImage(String name, Bitmap finalBitmap, ImageView img) {
        String TAG = "ActionBottomDialog";
        File pictureFile = getOutputMediaFile(name, img);
        if (pictureFile == null) {
            Log.d(TAG,
                    "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Joins dir and name, then compares canonical paths so that a file is returned only if it
     * stays inside dir. For example, "b.png" resolves to a file directly under dir and is
     * returned, while "../b.png" resolves outside it and gives null. The trailing separator on
     * base keeps a sibling folder whose name merely starts with dir's name from matching.
     */
    private File resolveMediaFile(File dir, String name) {
        File file = new File(dir.getPath() + File.separator + name);
        try {
            String base = dir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            Log.d("ActionBottomDialog", "Error resolving file: " + e.getMessage());
        }
        return null;
    }

    private File getOutputMediaFile(String name, ImageView img) {
        // The app-specific folder under external storage used as the image cache; the same path is
        // built again in the load-failure handler.
        String file_path = Environment.getExternalStorageDirectory() + "/Android/data/" + ctx.getPackageName() + "/Files";
        File dir = new File(file_path);
        File file = resolveMediaFile(dir, name);
        if (file == null) {
            return null;
        }
        // Posting defers the load until the current main-thread work ends, and error() falls back
        // to the default drawable when the file cannot be read.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Glide.with(activity).load(file).error(Glide.with(activity).load(R.drawable.defalt)).into(img);
            }
        });
        Log.e("loadd1", "sucDownLoadToFile");
        return file;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String tariffName = mTarifName.get(position);
        // A position missing from the map turns into the string "null", which finds no price.
        String carType = String.valueOf(mTarifCartype.get(position));
        holder.myTextView.setText(tariffName);
        // A recycled view drops the price of the row it showed, and the row's spinner stays
        // visible until its price is known.
        String price = pre_tarrifs_price == null ? null : pre_tarrifs_price.get(carType);
        if (price != null) {
            holder.item_tarif_list_info_Price.setText(Html.fromHtml(price));
            holder.progress_info_tarif_list.setVisibility(View.INVISIBLE);
        } else {
            holder.item_tarif_list_info_Price.setText("");
            holder.progress_info_tarif_list.setVisibility(View.VISIBLE);
        }
        // Every row is first reset to the faded, grey look, because a recycled view may still
        // carry the highlight of the row it showed before.
        int unselectedColor = Color.parseColor("#B3AFAF");
        holder.item_tarif_list_img.setBackgroundColor(unselectedColor);
        GradientDrawable unselectedBackground = new GradientDrawable();
        unselectedBackground.setColor(unselectedColor);
        unselectedBackground.setStroke(1, unselectedColor);
        unselectedBackground.setCornerRadius(10);
        holder.item_tariff_list_linaer.setBackground(unselectedBackground);
        holder.item_tariff_list_linaer.setAlpha(0.4f);
        // The stored car type is a row position, written by the holder's onClick.
        if (position == TaxiService.getInstance().get_Cartype()) {
            holder.item_tarif_list_img.setBackgroundColor(TaxiService.getInstance().getBrandColor());
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.WHITE);
            gradientDrawable.setStroke(1, TaxiService.getInstance().getBrandColor());
            gradientDrawable.setCornerRadius(10);
            holder.item_tariff_list_linaer.setBackground(gradientDrawable);
            holder.item_tariff_list_linaer.setAlpha(1f);
        }
        Log.e("RecyclerTariffListInfo", String.valueOf(position));
        // Drops the last four characters of the image name and prefixes "a" to form a drawable
        // name, so "car.png" becomes "acar". A name shorter than four characters throws
        // StringIndexOutOfBoundsException, and getIdentifier returns 0 when no such drawable
        // exists.
        String drawableName = img_list.get(position).substring(0,
                img_list.get(position).length() - 4);
        drawableName = "a" + drawableName;
        int res = activity.getResources().getIdentifier(drawableName, "drawable", activity.getPackageName());

        Glide.with(activity).load(res)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // No bundled drawable: use the cached file, or download it from the server if not cached yet
                        String file_path = Environment.getExternalStorageDirectory() + "/Android/data/" + ctx.getPackageName() + "/Files";
                        File dir = new File(file_path);
                        boolean success = true;
                        // If the cache folder is missing and cannot be created, no further source
                        // is tried.
                        if (!dir.exists()) {
                            success = dir.mkdirs();
                        }
                        if (success) {
                            String img_name = img_list.get(position);
                            File file = resolveMediaFile(dir, img_name);
                            // A name that resolves outside the cache folder gets the default
                            // drawable.
                            if (file == null) {
                                progressBar.setVisibility(View.GONE);
                                // Posted so that the new load into this view starts after Glide's
                                // failure callback has returned.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(activity).load(R.drawable.defalt).into(holder.imageView);
                                    }
                                });
                            } else if (!file.exists()) {
                                // The file is not cached yet, so it is downloaded from the service
                                // host's tariff image path; once ready, storeImage saves it and
                                // loads the saved file into the row.
                                Glide.with(activity)
                                        .asBitmap()
                                        .load("http://" + TaxiService.getInstance().getIp() + "/taxi/images/tariffs/" + img_list.get(position))
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                progressBar.setVisibility(View.GONE);
                                                storeImage(img_list.get(position), resource, holder.imageView);
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                progressBar.setVisibility(View.GONE);
                                                new Handler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Log.e("loadd1", "default");
                                                        Glide.with(activity).load(R.drawable.defalt).into(holder.imageView);
                                                    }
                                                });
                                            }
                                        });
                            } else {
                                progressBar.setVisibility(View.GONE);
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(activity).load(file).error(Glide.with(activity).load(R.drawable.defalt)).into(holder.imageView);
                                        Log.e("loadd1", "sucFromSDCARD");
                                    }
                                });
                            }

                        }
                        // Returning false lets Glide go on with its normal failure handling for
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the drawable into the image view itself.
                        progressBar.setVisibility(View.GONE);                        return false;
                    }
                })
                .into(holder.imageView);

        // The info icon opens a dialog with the tariff's name, price, note, description and the
        // row's current image.
        holder.item_tarif_list_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View dialogLayout = inflater.inflate(R.layout.dialog_tarif_info, null);
                final AlertDialog infoDialog = new AlertDialog.Builder(activity).create();
                ((TextView) dialogLayout.findViewById(R.id.textView12)).setText(tariffName);
                // The price is left blank while it is not known.
                ((TextView) dialogLayout.findViewById(R.id.textView13)).setText(Html.fromHtml("<big><big><big>"
                        + (pre_tarrifs_price == null || pre_tarrifs_price.get(carType) == null ? "" : pre_tarrifs_price.get(carType)) + "</big></big></big>"));
                ((TextView) dialogLayout.findViewById(R.id.textView14)).setText(note_list.get(position));
                ((TextView) dialogLayout.findViewById(R.id.textView15)).setText(description_list.get(position));
                ImageView infoImage = dialogLayout.findViewById(R.id.imageView13);
                // The cast expects the row image to be a BitmapDrawable, and an empty image view
                // falls back to the default drawable's bitmap.
                BitmapDrawable drawable = (BitmapDrawable) holder.imageView.getDrawable();
                Bitmap bitmap;
                if (drawable != null)
                    bitmap = drawable.getBitmap();
                else
                    bitmap = ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.defalt)).getBitmap();
                Glide.with(ctx).asBitmap().load(bitmap).into(infoImage);
                Button button = dialogLayout.findViewById(R.id.button7);
                // The close button takes the brand colour, with its pressed and focused states
                // lightened by set_buttons.
                set_buttons(button, TaxiService.getInstance().getBrandColor());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        infoDialog.dismiss();
                    }
                });
                infoDialog.setView(dialogLayout);
                infoDialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the names map only.
        return mTarifName.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        LinearLayout item_tariff_list_linaer;
        TextView myTextView;
        ImageView imageView;
        ImageView item_tarif_list_img;
        TextView item_tarif_list_info_Price;
        ProgressBar progress_info_tarif_list;

        ViewHolder(View itemView) {
            super(itemView);
            item_tarif_list_img = itemView.findViewById(R.id.item_tarif_list_img);
            item_tariff_list_linaer = itemView.findViewById(R.id.item_tariff_list_linaer);
            myTextView = itemView.findViewById(R.id.item_tarif_list_info_Name);
            imageView = itemView.findViewById(R.id.item_tarifList_info_imageView);
            item_tarif_list_info_Price = itemView.findViewById(R.id.item_tarif_list_info_Price);
            progress_info_tarif_list = itemView.findViewById(R.id.progress_info_tarif_list);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is told before the new car type is stored.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            item = getAdapterPosition();
            // Stores the position that onBindViewHolder compares against when choosing the
            // highlighted row.
            TaxiService.getInstance().set_Cartype(getAdapterPosition());
            // The tapped row shows the selected look at once; notifyDataSetChanged then rebinds
            // all rows, and each bind repaints its row from the stored car type.
            item_tarif_list_img.setBackground(ctx.getResources().getDrawable(R.drawable.info_icon));
            item_tariff_list_linaer.setBackground(ctx.getResources().getDrawable(R.drawable.border_item_tarif_list_info));
            item_tariff_list_linaer.setAlpha(1f);
            IsFirst = false;
            notifyDataSetChanged();
            // Shows the shared spinner after a selection.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the tariff name by position key and gives null for a position not in the map.
     */
    public String getItem(int id) {
        return mTarifName.get(id);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Builds a rounded button background whose fill follows the button's state, and replaces any
     * background the button had.
     */
    public void set_buttons(Button button, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // ColorStateList picks the first state set that matches. The empty set matches every
        // state, so it must stay last. Pressed, focused and activated add 100 to the blue byte,
        // capped at 255 so it never carries into green.
        int pressed = (color & 0xFFFFFF00) | Math.min((color & 0xFF) + 100, 0xFF);
        gradientDrawable.setColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_activated},
                        new int[]{}
                },
                new int[]{
                        pressed,
                        pressed,
                        pressed,
                        color
                }
        )
        );
        // GradientDrawable takes the corner radius in pixels, so the rounding does not scale with
        // screen density.
        gradientDrawable.setCornerRadius(10);
        button.setBackground(gradientDrawable);
    }
}
