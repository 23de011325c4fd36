/*
 * Builds list rows for MenuConfigItems and filters them by title. The constructor keeps the live
 * list and a shallow clone as the full backup; the Filter searches the backup, and publishResults
 * swaps the live list and redraws. Row colors come from navigation styles looked up once at
 * construction, and icons appear only in landscape. The inner StateDrawable reads the same styles
 * field to tint icons when the row state changes.
 */
package de.sytalin.basicapp.listadapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import de.iww.goz.R;
import de.sytalin.basicapp.helpers.NavigationHelper;
import de.sytalin.basicapp.model.MenuConfigItem;
import de.sytalin.basicapp.model.NavigationStyles;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter implementation for the vbm list fragment that connects the menu config items with the xml list view layout
 *
 */
public class VbmListFragmentAdapter extends BaseAdapter implements Filterable {
  
  /**
   * {@link ArrayList} of the menu config items
   */
  ArrayList<MenuConfigItem> listItems;
  
  /**
   * Layout inflater
   */
  LayoutInflater inflater;
  
  /**
   * {@link Context}
   */
  private Context context;
  
  /**
   * {@link NavigationStyles}
   */
  NavigationStyles styles;
  
  public VbmListFragmentAdapter(final Context applicationContext, final ArrayList<MenuConfigItem> listItems) {
    this.context = applicationContext;
    this.listItems = listItems;
    // The clone is shallow: a separate list holding the same item objects, so reassigning
    // listItems during filtering never loses the full set.
    listItemsBackup = (ArrayList<MenuConfigItem>) listItems.clone();
    // Styles are looked up once, keyed by the core name string resource; getView and StateDrawable
    // both read this field.
    this.styles = NavigationHelper.getInstance(applicationContext.getApplicationContext(), applicationContext.getResources().getString(R.string.VBM_Core_Name)).getStyles();
    
  }
  
  //Number of Elements
  @Override
  public int getCount() {
      return listItems.size();
  }
 
  // Actual Item
  @Override
  public Object getItem(final int position) {
      // Unlike the sidebar adapter, this returns the MenuConfigItem itself.
      return listItems.get(position);
  }
 
  //Current object ID
  @Override
  public long getItemId(final int position) {
      // After filtering, the same position and ID can point to a different item.
      return position;
  }
 
  
  @SuppressLint("NewApi")
  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
      // convertView is ignored, so every call inflates a new row.
      inflater = (LayoutInflater) context
                      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              View itemView = inflater.inflate(R.layout.list_item, parent, false);
      TextView txtTitle = (TextView)itemView.findViewById(R.id.title);
      
      txtTitle.setText(listItems.get(position).getTitle());
      ImageView imgIcon = (ImageView) itemView.findViewById(R.id.icon);
      
      String filesPath = context.getFilesDir().getAbsolutePath();
  
      // icons are only shown in landscape orientation
      if (listItems.get(position).getImage().length() > 0 &&
          new File(filesPath + listItems.get(position).getImagePath()).exists() &&
          context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

        String imagePath = filesPath + listItems.get(position).getImagePath();
        // StateDrawable recolors the icon as the row becomes activated or pressed.
        imgIcon.setImageDrawable(new StateDrawable(new Drawable[] { Drawable.createFromPath(imagePath) }));

      } else {

        // GONE removes the icon's space when there is no image name, no file, or the screen is
        // portrait.
        imgIcon.setVisibility(View.GONE);

      }
      
      
      
      /*
       * set title text color
       */
      if(styles.getTextColor().length() > 0 && styles.getTextColorHighlight().length() > 0){
          
       // Order matters because the first matching state set wins; the empty default must stay
       // last. If either color string is empty, no text color is set and the layout's color
       // remains.
       int[][] states = new int[][] {
         new int[] { android.R.attr.state_activated}, // active
         new int[] { android.R.attr.state_pressed}, // pressed
         new int[] { }  // default
       };
        
       int[] colors = new int[] {
         Color.parseColor(styles.getTextColorHighlight()),
         Color.parseColor(styles.getTextColorHighlight()),
         Color.parseColor(styles.getTextColor())
       };
        
       ColorStateList textColors = new ColorStateList(states, colors);
       txtTitle.setTextColor(textColors);
        
      }
       
      /*
       * set highlighting background color
       */
      if(styles.getBackgroundColorHighlight().length() > 0){
       
        // Only activated and pressed get a drawable; with no highlight color the layout's
        // background is left unchanged.
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[] {android.R.attr.state_activated}, new ColorDrawable(Color.parseColor(styles.getBackgroundColorHighlight())));
        stateDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor(styles.getBackgroundColorHighlight())));
       
        // Pre-KitKat releases use the older setBackgroundDrawable; NewApi is suppressed for
        // setBackground.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
          itemView.setBackgroundDrawable(stateDrawable);
        } else {
          itemView.setBackground(stateDrawable);
        }
        
      }
      
      return itemView;
  }
  

  /**
   * Full unfiltered item list that every filter pass searches.
   */
  ArrayList<MenuConfigItem> listItemsBackup;
  
  @SuppressLint("DefaultLocale")
  @Override
  public Filter getFilter() {
      // Android's Filter runs performFiltering on a worker thread and publishResults on the UI
      // thread, so listItems is only replaced on the UI thread.
      return new Filter() {

          @Override
          protected void publishResults(final CharSequence constraint, final FilterResults results) {

              // For an empty constraint this assigns the backup list itself, so listItems and
              // listItemsBackup then share one list object.
              listItems = (ArrayList<MenuConfigItem>) results.values;
              notifyDataSetChanged();

          }

          @Override
          protected FilterResults performFiltering(CharSequence constraint) {

              FilterResults results = new FilterResults();
              ArrayList<MenuConfigItem> filteredItems = new ArrayList<MenuConfigItem>();
              
              // A null or empty constraint restores every item.
              if (constraint == null || constraint.length() == 0) {

                  results.count = listItemsBackup.size();
                  results.values = listItemsBackup;

              } else {

                  // Case-insensitive substring match using the default locale, which the
                  // DefaultLocale suppression covers; for example "Ab" becomes "ab" and matches
                  // the title "Tabelle".
                  String searchTerm = constraint.toString().toLowerCase();
                  for (MenuConfigItem s : listItemsBackup) {
                      if (s.getTitle().toLowerCase().contains(searchTerm)) {
                          filteredItems.add(s);
                      }
                  }
                  // If nothing matches, count is zero and the list shows no rows.
                  results.count = filteredItems.size();
                  results.values = filteredItems;

              }
              return results;
          }
      };
  }

  /**
   * Icon drawable that is tinted with the navigation text colors depending on its state
   */
  public class StateDrawable extends LayerDrawable {
    
    public StateDrawable(final Drawable[] layers) {
        super(layers);
    }

    /**
     * The base text color is applied first, then replaced by the highlight color when any state is
     * activated, checked, selected or pressed; SRC_ATOP tints only the icon's opaque pixels.
     */
    @Override
    protected boolean onStateChange(final int[] states) {
      
      /*
       * highlight icon if menu item is activated
       */
      if(styles.getTextColor() != null &&  styles.getTextColor().length() >0){
        super.setColorFilter(Color.parseColor(styles.getTextColor()), PorterDuff.Mode.SRC_ATOP);
      }
      
      if(styles.getTextColorHighlight() != null &&  styles.getTextColorHighlight().length() >0){
        for (final int state : states) {
          if (state == android.R.attr.state_activated ||
              state == android.R.attr.state_checked ||
              state == android.R.attr.state_selected ||
              state == android.R.attr.state_pressed ) {
              super.setColorFilter(Color.parseColor(styles.getTextColorHighlight()), PorterDuff.Mode.SRC_ATOP);
          }
        }
      }

      return super.onStateChange(states);
    }

    /**
     * Returning true makes the view forward state changes here, so onStateChange runs.
     */
    @Override
    public boolean isStateful() {
        return true;
    }
  }

}
