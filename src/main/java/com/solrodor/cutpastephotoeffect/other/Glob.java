package com.solrodor.cutpastephotoeffect.other;

/**
 * The field is static and not final, so any code can change the save folder at run time.
 */
public class Glob {
    /**
     * The folder under external storage where edited pictures are saved.
     */
    public static String Edit_Folder_name = "PhotoEffect";
}
