// Stand-in for the RCT API's TrainerBag: the items an NPC trainer may use; the mod only makes empty ones.
package com.gitlab.srcmc.rctapi.api.trainer;

public class TrainerBag {
}
