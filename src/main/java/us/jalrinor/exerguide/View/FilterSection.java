/*
 * Holds one filter category together with its list of exercise maps and a description text, which
 * the filter detail screen reads.
 */
package us.jalrinor.exerguide.View;

import java.util.ArrayList;

import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.utility.TPEnums;

public class FilterSection
{
    private TPEnums.FilterOptions category;
    private String description;
    private ArrayList<TPExerciseMap> filters = new ArrayList<>();

    /**
     * Stores the given list itself, not a copy, so later changes made through either reference are
     * shared.
     */
    public FilterSection(TPEnums.FilterOptions category, ArrayList<TPExerciseMap> filters, String description)
    {
        this.category = category;
        this.filters = filters;
        this.description = description;
    }

    public TPEnums.FilterOptions getCategory()
    {
        return category;
    }

    public ArrayList<TPExerciseMap> getFilters()
    {
        return filters;
    }

    public String getDescription()
    {
        return description;
    }

    public void setFilters(ArrayList<TPExerciseMap> filters)
    {
        this.filters = filters;
    }
}
