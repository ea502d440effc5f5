/*
 * Holds one filter category: its option, its tag list and its description, built from a (tags,
 * description) pair. The constructor also packs the tags into three-slot arrays, with null filling
 * the unused slots of the last one.
 */
package us.jalrinor.exerguide.View;

import android.util.Pair;

import java.util.ArrayList;

import us.jalrinor.library.model.TPWorkoutTag;
import us.jalrinor.library.utility.TPEnums;

public class WorkoutFilterSection {

    private TPEnums.WorkoutFilterOptions filterOption;
    private ArrayList<TPWorkoutTag> workoutTag;
    private String description;
    private ArrayList<TPWorkoutTag[]> items;

    public TPEnums.WorkoutFilterOptions getWorkoutFilterOption() {
        return filterOption;
    }
    public ArrayList<TPWorkoutTag[]> getItems() {
        return this.items;
    }
    public ArrayList<TPWorkoutTag> getWorkoutTag() { return this.workoutTag; }
    public String getDescription() { return this.description; }

    /**
     * item.first must be non-null, since the packing loop reads its size.
     */
    public WorkoutFilterSection(TPEnums.WorkoutFilterOptions filterOption, Pair<ArrayList<TPWorkoutTag>, String> item) {
        this.filterOption = filterOption;
        this.workoutTag = item.first;
        this.description = item.second;

        this.items = new ArrayList<TPWorkoutTag[]>();

        // create a item of three workout tags
        int i = 0;
        // Walks the tags three at a time: 7 tags give [t0,t1,t2], [t3,t4,t5] and [t6,null,null],
        // and no tags leave items empty.
        while (i < this.workoutTag.size()){
            TPWorkoutTag tag1;
            TPWorkoutTag tag2 = null;
            TPWorkoutTag tag3 = null;

            // Take up to three consecutive tags for this item
            tag1 = this.workoutTag.get(i);

            if (i+1 < this.workoutTag.size()){
                tag2 = this.workoutTag.get(i+1);
            }

            if (i+2 < this.workoutTag.size()){
                tag3 = this.workoutTag.get(i+2);
            }

            i += 3;
            // Add these tags to the items for the section
            this.items.add(new TPWorkoutTag[]{tag1, tag2, tag3});
        }
    }
}
