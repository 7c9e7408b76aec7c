/*
 * Declares an empty public class with no fields or methods.
 */
package com.solrodor.cutpastephotoeffect.model;

public class FrameModel {
}
