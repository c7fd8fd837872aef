package red.waypoint.RedWaypoint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

/******************************************************************************************************
 * This class is responsible of the mission files management - save missions, load them and deleting.
 ******************************************************************************************************/
class DialogFilesMission
{
    private Context myContext;

    DialogFilesMission(Context context){
        this.myContext=context;
    }

    /**
     * Shows the mission file dialog, where missions can be listed, sorted by name or date, loaded,
     * deleted and added. The global main_dialog_opened flag stops a second dialog from opening.
     * Only the dismiss listener below clears it, so every way of closing must go through dismiss.
     */
    void showListMissionDialog(final Button file_button, final ActivityBaseMission actBase){
        if (!GlobalVarsClass.main_dialog_opened) { //prevents the opening of more than one dialog
            GlobalVarsClass.main_dialog_opened = true;
            GlobalVarsClass.acq_name = null; //no row is chosen yet
            // Marks the file button while the dialog is open. The dismiss listener sets it back to
            // black.
            file_button.setBackground(myContext.getResources().getDrawable(R.drawable.imagen_fondo));

            final ListMissions missionList = new ListMissions(myContext);
            View listMissionsView = LayoutInflater.from(myContext).
                    inflate(R.layout.dialog_missions_list, null); //get dialog XML layout

            final ListView listView = listMissionsView.findViewById(R.id.missions_list_view);
            final TextView fileNameLabel = listMissionsView.findViewById(R.id.mission_item_name_text); //files header (name and date labels)
            final TextView dateLabel = listMissionsView.findViewById(R.id.mission_item_date_text);
            final ImageButton addButton = listMissionsView.findViewById(R.id.add_mission_button); //add file button
            final ImageView fileNameSortImg = listMissionsView.findViewById(R.id.name_sort_image); //arrow icons for file ordering
            final ImageView dateSortImg = listMissionsView.findViewById(R.id.date_sort_image);
            final LinearLayout header = listMissionsView.findViewById(R.id.dialogmissionheader); //dialog header layout

            View.OnClickListener onClickSort;
            // With no files the dialog still opens, only without the header, so the add button can
            // still save a first mission.
            if (missionList.check_files()) { //if exist files to show

                listView.setAdapter(missionList.get_adapter()); //show files

                AdapterView.OnItemClickListener onClickItemList = new AdapterView.OnItemClickListener() {
                    /* save the new mission file selected when a item is clicked on list files
                    *  and set the color of selected item
                    */
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        view.setSelected(true); //set color of selected item

                        // The clicked position indexes itemsArrayList, so the list and the adapter
                        // must stay in the same order. The chosen name is kept globally for the
                        // load and delete buttons.
                        GlobalVarsClass.acq_name = missionList.itemsArrayList.get(position).getName();
                    }
                };

                listView.setOnItemClickListener(onClickItemList); //enable files selection
            }else{

                header.setVisibility(View.GONE);
                GlobalFunctions.setResultToToastGlobal(myContext,myContext.getString(R.string.error_no_missions_found),true); //no missions found
            }

            onClickSort = new View.OnClickListener() { //when the name label is clicked, sort missions by name
                @Override
                public void onClick(View v) {
                    missionList.setName_comparison(true);
                    // The direction flips on every click, also when changing from date to name, so
                    // it is not reset per column.
                    missionList.switchAscending_comparison();
                    Collections.sort(missionList.itemsArrayList);

                    listView.setAdapter(missionList.get_adapter()); //show new files ordered by name

                    // The new adapter loses the row highlight and the order has changed, so the
                    // selection is cleared to match.
                    GlobalVarsClass.acq_name = null;
                    dateSortImg.setVisibility(View.GONE);

                    fileNameSortImg.setVisibility(View.VISIBLE); //change visibility of arrows and select required arrow (ascending or descending)
                    if(missionList.is_ascending()) {
                        fileNameSortImg.setImageDrawable(myContext.getResources().getDrawable(R.drawable.sort_down));
                    } else {
                        fileNameSortImg.setImageDrawable(myContext.getResources().getDrawable(R.drawable.sort_up));
                    }
                }
            };

            fileNameLabel.setOnClickListener(onClickSort); //enable click on header

            onClickSort = new View.OnClickListener() { //when the date label is clicked, sort missions by date
                @Override
                public void onClick(View v) {
                    missionList.setName_comparison(false);
                    // Same flip as for names: the direction is shared by both columns.
                    missionList.switchAscending_comparison();
                    Collections.sort(missionList.itemsArrayList);

                    listView.setAdapter(missionList.get_adapter()); //show new files ordered by date

                    GlobalVarsClass.acq_name = null;
                    fileNameSortImg.setVisibility(View.GONE);

                    dateSortImg.setVisibility(View.VISIBLE); //change visibility of arrows and select required arrow (ascending or descending)
                    if(missionList.is_ascending()) {
                        dateSortImg.setImageDrawable(myContext.getResources().getDrawable(R.drawable.sort_down));
                    } else {
                        dateSortImg.setImageDrawable(myContext.getResources().getDrawable(R.drawable.sort_up));
                    }
                }
            };

            dateLabel.setOnClickListener(onClickSort);

            final AlertDialog dialog = new AlertDialog.Builder(myContext, R.style.dialog_style)
                    .setTitle("")
                    .setView(listMissionsView)
                    .setPositiveButton(myContext.getString(R.string.dialog_load), new DialogInterface.OnClickListener() { //load button
                        public void onClick(DialogInterface dialog, int id) {
                            // acq_name is null until a row is clicked, and again after any sort.
                            if (GlobalVarsClass.acq_name == null){
                                GlobalFunctions.setResultToToastGlobal(myContext, myContext.getString(R.string.error_open), true); //if none mission is selected
                            }else{
                                if(!actBase.load_mission_file()) { //load selected mission
                                    GlobalFunctions.print_max_wp_error(myContext); // if the maximum number of waypoints is reached
                                }
                            }
                        }
                    })
                    .setNeutralButton(myContext.getString(R.string.dialog_delete), new DialogInterface.OnClickListener() { //delete button

                        public void onClick(DialogInterface dialog, int id) {
                            if (GlobalVarsClass.acq_name == null){
                                GlobalFunctions.setResultToToastGlobal(myContext, myContext.getString(R.string.error_open), true); //if none mission is selected
                            }else{
                                GlobalVarsClass.file_class.delete_mission_file(myContext); //delete mission file
                                // The thumbnail name is the file name minus its last four
                                // characters, e.g. "route1.abc" gives "route1". A name shorter
                                // than four characters throws StringIndexOutOfBoundsException.
                                GlobalVarsClass.file_class.delete_mission_thumbnail(myContext, GlobalVarsClass.acq_name.substring(0, GlobalVarsClass.acq_name.length() - 4));
                            }
                        }
                    })
                    .setNegativeButton(myContext.getString(R.string.dialog_cancel), null) //cancel button
                    .create();

            dialog.show();

            // AlertDialog buttons dismiss the dialog after their handler runs, so this listener
            // runs after load, delete, cancel and add alike.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    file_button.setBackgroundColor(Color.BLACK);
                    GlobalVarsClass.main_dialog_opened = false;
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() { //add button
                @Override
                public void onClick(View v) {
                    // Dismissing first clears main_dialog_opened and resets the file button before
                    // the save runs.
                    dialog.dismiss();
                    GlobalVarsClass.file_class.save_mission(myContext); //save the current mission
                }
            });
        }
    }
}
