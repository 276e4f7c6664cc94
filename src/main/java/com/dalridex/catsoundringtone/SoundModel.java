package com.dalridex.catsoundringtone;

/**
 * One sound of the grid: its file name under assets/sounds and the background colour of its row.
 */
public class SoundModel {

    /**
     * Kept as given; neither a null name nor a missing asset is checked here.
     */
    private String name;
    private int color;

    public SoundModel(String name, int color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }
}
