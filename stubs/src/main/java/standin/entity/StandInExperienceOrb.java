// Stand-in implementation of org.bukkit.entity.ExperienceOrb.
package standin.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import standin.world.StandInWorld;

public class StandInExperienceOrb extends StandInEntity implements ExperienceOrb {
    private int experience;

    public StandInExperienceOrb(StandInWorld world, Location location, EntityType type) { super(world, location, type); }

    @Override public void setExperience(int value) { experience = value; }
}
