// Stand-in for Cobblemon's PoseType: the model pose this mod names.
package com.cobblemon.mod.common.entity;

public enum PoseType {
    PROFILE
}
