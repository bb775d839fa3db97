/*
 * Implements the public API on top of the plugin's mob manager, gear, integrations, admin menu and
 * dungeon services, and adds hooks that fire API events around spawns, phase changes and deaths.
 * Every public API query first passes a guard that requires the server thread and an enabled
 * plugin. Mob state shown to API callers lives in the entity's persistent data: spawned writes
 * api_source, phase writes api_phase, and mob reads both back into a MobSnapshot. beforeSpawn
 * fires a cancellable pre-spawn event, spawned tags and tracks a new entity, and died fires the
 * death event and stops tracking.
 */
package org.syvovel.theMob.api.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.api.DungeonRegion;
import org.syvovel.theMob.api.IntegrationStatus;
import org.syvovel.theMob.api.ItemSnapshot;
import org.syvovel.theMob.api.MobDefinition;
import org.syvovel.theMob.api.MobSnapshot;
import org.syvovel.theMob.api.SpawnReason;
import org.syvovel.theMob.api.TheMobApi;
import org.syvovel.theMob.api.event.TheMobDeathEvent;
import org.syvovel.theMob.api.event.TheMobPhaseChangeEvent;
import org.syvovel.theMob.api.event.TheMobPreSpawnEvent;
import org.syvovel.theMob.api.event.TheMobSpawnEvent;
import org.syvovel.theMob.compat.Numbers;

public final class TheMobApiService implements TheMobApi{private final TheMob plugin;public TheMobApiService(TheMob plugin){this.plugin=plugin;}
 /**
  * Throws IllegalStateException off the main thread or while the plugin is disabled; definition,
  * reason and the lifecycle hooks do not call it.
  */
 private void thread(){if(!Bukkit.isPrimaryThread())throw new IllegalStateException("TheMob API requires the server thread.");if(!plugin.isEnabled())throw new IllegalStateException("TheMob is disabled.");}
 @Override public int apiVersion(){return API_VERSION;}
 /**
  * The type comes from base-type, then type, then ZOMBIE. Unknown names and non-living or
  * unspawnable types give null. The id is lowercased, and the display name defaults to the id.
  */
 public MobDefinition definition(String id){FileConfiguration config=plugin.mobs().mobConfigById(id);if(config==null)return null;try{EntityType type=EntityType.valueOf(config.getString("base-type",config.getString("type","ZOMBIE")).toUpperCase(Locale.ROOT));if(!type.isAlive()||!type.isSpawnable())return null;return new MobDefinition(id.toLowerCase(Locale.ROOT),config.getString("name",id),type,plugin.mobs().hasBossTemplate(id));}catch(IllegalArgumentException e){return null;}}
 /**
  * Ids whose config fails to resolve are dropped, not reported.
  */
 @Override public Collection<MobDefinition>definitions(){thread();return plugin.mobs().registeredIds().stream().map(this::definition).filter(Objects::nonNull).toList();}
 /**
  * Minions always have the boss flag false. A minion that mobIdOf does not recognise reports its
  * parent's id from api_parent_mob. A missing or unknown api_source reads as MANUAL, and the name
  * falls back to the id.
  */
 @Override public Optional<MobSnapshot>mob(LivingEntity entity){thread();if(entity==null)return Optional.empty();var data=entity.getPersistentDataContainer();boolean minion=data.getOrDefault(new NamespacedKey(plugin,"minion"),PersistentDataType.BYTE,(byte)0)==1;String id=plugin.mobs().mobIdOf(entity);if(id==null&&minion)id=data.get(new NamespacedKey(plugin,"api_parent_mob"),PersistentDataType.STRING);if(id==null)return Optional.empty();String phase=data.get(new NamespacedKey(plugin,"api_phase"),PersistentDataType.STRING),src=data.get(new NamespacedKey(plugin,"api_source"),PersistentDataType.STRING);SpawnReason reason=SpawnReason.MANUAL;try{if(src!=null)reason=SpawnReason.valueOf(src);}catch(IllegalArgumentException ignored){}String name=data.get(plugin.keys().BASE_NAME,PersistentDataType.STRING);return Optional.of(new MobSnapshot(entity.getUniqueId(),id,name==null?id:name,!minion&&plugin.mobs().isBoss(entity),minion,phase,reason));}
 /**
  * Dead or invalid entities are skipped, and the result is an unmodifiable copy.
  */
 @Override public Collection<MobSnapshot>activeMobs(){thread();var list=new ArrayList<MobSnapshot>();for(LivingEntity entity:plugin.mobs().getAllLivingMobs())if(entity.isValid()&&!entity.isDead())mob(entity).ifPresent(list::add);return List.copyOf(list);}
 @Override public Optional<LivingEntity>spawn(String id,Location location){return spawn(id,location,SpawnReason.API);}
 /**
  * Missing worlds, non-finite coordinates or angles, and unknown ids give an empty result. The
  * source is passed as "api:" plus the reason name, which reason() maps back, and the spawner gets
  * a clone of the caller's location.
  */
 public Optional<LivingEntity>spawn(String id,Location location,SpawnReason reason){thread();if(id==null||location==null||location.getWorld()==null||!Double.isFinite(location.getX())||!Double.isFinite(location.getY())||!Double.isFinite(location.getZ())||!Float.isFinite(location.getYaw())||!Float.isFinite(location.getPitch())||!plugin.mobs().mobExists(id))return Optional.empty();return Optional.ofNullable(plugin.mobs().spawnCustomMob(id,"api:"+reason.name(),location.clone()));}
 /**
  * Only entities that mob() recognises are removed, and removal grants no rewards.
  */
 @Override public boolean remove(UUID id){thread();if(id==null)return false;Entity entity=Bukkit.getEntity(id);if(!(entity instanceof LivingEntity living)||mob(living).isEmpty())return false;plugin.mobs().removeWithoutRewards(living);return true;}
 @Override public Collection<IntegrationStatus>integrations(){thread();return plugin.integrations()==null?List.of():plugin.integrations().statuses();}
 @Override public boolean supportsAdminMenu(){thread();return true;}@Override public boolean openAdminMenu(Player player){thread();return player!=null&&plugin.adminMenus()!=null&&plugin.adminMenus().open(player);}
 /**
  * Unknown ids give 0. Otherwise the level defaults to 5 for boss templates and 1 for other mobs,
  * clamped to 1..1,000,000.
  */
 @Override public boolean supportsCombatObjectives(){thread();return true;}@Override public int definitionLevel(String id){thread();FileConfiguration config=id==null?null:plugin.mobs().mobConfigById(id);return config==null?0:Numbers.clamp(config.getInt("level",plugin.mobs().hasBossTemplate(id)?5:1),1,1_000_000);}
 /**
  * createItem uses the integration whenever it exists and the built-in gear otherwise.
  * itemProviders falls back to the single name "themob".
  */
 @Override public Collection<String>itemIds(){thread();return plugin.gear()==null?List.of():plugin.gear().ids().stream().sorted().toList();}@Override public Optional<ItemStack>createItem(String id){thread();return plugin.integrations()!=null&&plugin.integrations().items()!=null?plugin.integrations().items().create(id):id==null||plugin.gear()==null?Optional.empty():Optional.ofNullable(plugin.gear().item(id));}@Override public Collection<String>itemProviders(){thread();return plugin.integrations()!=null&&plugin.integrations().items()!=null?plugin.integrations().items().ids():List.of("themob");}@Override public Optional<ItemSnapshot>inspectItem(ItemStack item){thread();return ItemSnapshots.inspect(plugin,item);}
 @Override public boolean supportsDungeonRegions(){thread();return true;}@Override public Collection<DungeonRegion>dungeons(){thread();return plugin.dungeons()==null?List.of():plugin.dungeons().regions();}@Override public Optional<DungeonRegion>dungeonAt(Location location){thread();return plugin.dungeons()==null?Optional.empty():plugin.dungeons().regionAt(location);}
 /**
  * "egg" maps to EGG and "spawner" maps to SPAWNER. "api:API" maps back to API, while "api:BOGUS"
  * and any other non-null source end as AUTO_SPAWN.
  */
 public SpawnReason reason(String source){if(source==null)return SpawnReason.MANUAL;if(source.equals("egg"))return SpawnReason.EGG;if(source.equals("spawner"))return SpawnReason.SPAWNER;if(source.startsWith("api:"))try{return SpawnReason.valueOf(source.substring(4));}catch(IllegalArgumentException ignored){}return SpawnReason.AUTO_SPAWN;}
 /**
  * beforeSpawn returns false when the definition does not resolve or a listener cancels. spawned
  * and phase write their tag before calling mob(), so the snapshot already shows the new source or
  * phase. A boss with an initial phase gets a phase event with a null old id at spawn.
  * Participants are gathered only when an old phase exists.
  */
 public boolean beforeSpawn(String id,Location location,SpawnReason reason){MobDefinition definition=definition(id);if(definition==null)return false;TheMobPreSpawnEvent event=new TheMobPreSpawnEvent(definition,location,reason);Bukkit.getPluginManager().callEvent(event);return!event.isCancelled();}public void spawned(LivingEntity entity,SpawnReason reason){entity.getPersistentDataContainer().set(new NamespacedKey(plugin,"api_source"),PersistentDataType.STRING,reason.name());mob(entity).ifPresent(snapshot->{plugin.mobs().track(entity);Bukkit.getPluginManager().callEvent(new TheMobSpawnEvent(entity,snapshot));if(snapshot.boss()&&snapshot.phaseId()!=null)Bukkit.getPluginManager().callEvent(new TheMobPhaseChangeEvent(entity,snapshot,null,snapshot.phaseId()));});}public void phase(LivingEntity entity,String oldId,String newId){entity.getPersistentDataContainer().set(new NamespacedKey(plugin,"api_phase"),PersistentDataType.STRING,newId);mob(entity).ifPresent(snapshot->Bukkit.getPluginManager().callEvent(new TheMobPhaseChangeEvent(entity,snapshot,oldId,newId,oldId==null||plugin.objectives()==null?List.of():plugin.objectives().participants(entity))));}
 /**
  * The killer may be null. The entity is untracked even when no snapshot resolves.
  */
 public void died(LivingEntity entity){mob(entity).ifPresent(snapshot->Bukkit.getPluginManager().callEvent(new TheMobDeathEvent(entity,snapshot,entity.getKiller())));plugin.mobs().untrack(entity.getUniqueId());}}
