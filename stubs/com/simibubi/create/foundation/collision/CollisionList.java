// Stand-in for Create's CollisionList: a contraption's simplified entity colliders.
package com.simibubi.create.foundation.collision;

public class CollisionList {
}
