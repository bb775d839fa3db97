/*
 * Connects the mob plugin to optional server plugins entirely through reflection, so none of them
 * is needed at compile time. register looks up an enabled plugin for each catalog target, stores
 * it in providers, probes the needed API shapes in initialize and reports each outcome to the
 * manager. initialize also registers item factories, and the event handlers, the kill hook and the
 * repeating pulse task all check providers and active before calling into a provider. Three maps
 * hold shared state: providers, contexts (the current dungeon per player, read by the permission
 * calculator) and holograms (boss entity to hologram name). close undoes registration, tasks and
 * holograms.
 */
package org.syvovel.theMob.integration;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.api.DungeonRegion;
import org.syvovel.theMob.api.IntegrationStatus;
import org.syvovel.theMob.api.ItemSnapshot;
import org.syvovel.theMob.api.MobSnapshot;
import org.syvovel.theMob.api.event.TheMobDeathEvent;
import org.syvovel.theMob.api.event.TheMobPreSpawnEvent;
import org.syvovel.theMob.compat.BukkitTypes;

/**
 * Bukkit's registerEvents subscribes only the annotated methods (spawn and quit); kill has no
 * annotation, so it acts only when called directly.
 */
final class ServerPluginAdapters implements Listener, AutoCloseable {
    /**
     * Lets item() run each provider lookup, including ones that throw checked reflection
     * exceptions, inside a single try/catch.
     */
    @FunctionalInterface private interface Call { Object get() throws Exception; }
    private final TheMob plugin; private final IntegrationManager manager;
    /**
     * Keyed by catalog id and filled in register only for targets that are enabled in config and
     * have an enabled plugin; insertion order follows the catalog.
     */
    private final Map<String, Plugin> providers = new LinkedHashMap<>();
    /**
     * Concurrent because the pulse task and quit handler write it while the calculator proxy reads
     * it from its calculate callback.
     */
    private final Map<UUID,String> contexts = new ConcurrentHashMap<>();
    private final ProviderItems items; private Object luckManager, luckCalculator, lands;
    /**
     * Maps a boss entity UUID to the hologram name given at creation; pulse keeps at most 24
     * entries.
     */
    private final Map<UUID,String> holograms = new LinkedHashMap<>(); private BukkitTask pulse;
    ServerPluginAdapters(TheMob plugin, IntegrationManager manager){ this.plugin=plugin; this.manager=manager; items=new ProviderItems(plugin); }
    ProviderItems items(){ return items; }

    /**
     * Listeners are registered before any provider is probed, so spawn and quit are active even if
     * every target turns out absent.
     */
    void register(){
        Bukkit.getPluginManager().registerEvents(this, plugin);
        // Covers catalog entries at indexes 7 through 19, which is 13 targets.
        for(var target : IntegrationCatalog.targets().subList(7,20)){
            // A missing enabled key counts as true, so targets are on unless config turns them
            // off.
            if(!plugin.getConfig().getBoolean("integrations."+target.id()+".enabled", true)){ manager.state(target.name(), IntegrationStatus.State.DISABLED, "In config.yml deaktiviert"); continue; }
            // Picks the first enabled plugin among the target's alternative plugin names.
            var external=target.pluginNames().stream().map(Bukkit.getPluginManager()::getPlugin).filter(Objects::nonNull).filter(Plugin::isEnabled).findFirst().orElse(null);
            if(external==null){ manager.state(target.name(), IntegrationStatus.State.ABSENT, "Nicht installiert/aktiv"); continue; }
            // The target is marked ACTIVE before initialize runs, and a failure during initialize
            // is then passed to manager.failed.
            providers.put(target.id(), external); manager.state(target.name(), IntegrationStatus.State.ACTIVE, external.getDescription().getVersion()+" | "+target.feature());
            // LinkageError is caught as well, since classes or members missing from the installed
            // plugin surface as errors rather than exceptions.
            try{ initialize(target.id(), external); }catch(Exception | LinkageError failure){ manager.failed(target.name(), failure); }
        }
        // Runs pulse after 1 tick and then every 20 ticks, but only when a provider the pulse
        // actually uses was found.
        if(providers.containsKey("luckperms") || providers.containsKey("decentholograms")) pulse=Bukkit.getScheduler().runTaskTimer(plugin, this::pulse, 1L, 20L);
    }

    /**
     * Each case checks the method signatures it relies on with getMethod or findVirtual, so a
     * mismatched API throws here and is reported at startup rather than on first use.
     */
    private void initialize(String id, Plugin provider) throws Exception{ switch(id){
        case "luckperms" -> luck(provider);
        case "mythicmobs" -> { Class<?> type=Reflect.type(provider,"io.lumine.mythic.bukkit.MythicBukkit"); Object engine=Reflect.call(type,"inst"); Object factory=Reflect.call(engine,"getItemManager"); factory.getClass().getMethod("getItemStack", String.class); items.add(id, key->item(id,()->Reflect.call(factory,"getItemStack",key))); }
        // Keys take the form type/id split at the first slash, e.g. "sword/fire_blade" becomes
        // "SWORD" and "fire_blade"; a key without a slash yields null.
        case "mmoitems" -> { Class<?> main=Reflect.type(provider,"net.Indyuce.mmoitems.MMOItems"); MethodHandles.publicLookup().findVirtual(main,"getItem",MethodType.methodType(ItemStack.class,String.class,String.class)); items.add(id, key->item(id,()->{ String[] parts=key.split("/",2); if(parts.length!=2) return null; return NarrowApi.call(main,provider,"getItem",ItemStack.class,new Class<?>[]{String.class,String.class}, parts[0].toUpperCase(Locale.ROOT),parts[1]); })); }
        // The crate handler is fetched once through a static call, so a null handler fails
        // initialization; a key names a crate and resolves to its key item.
        case "advancedcrates" -> { Class<?> main=Reflect.type(provider,"me.PM2.AdvancedCrates.MonthlyCrate"); Class<?> handlerType=Reflect.type(provider,"me.PM2.AdvancedCrates.cratesHandler.CrateHandler"); Class<?> crateType=Reflect.type(provider,"me.PM2.AdvancedCrates.cratesHandler.Crate"); Class<?> builderType=Reflect.type(provider,"me.PM2.AdvancedCrates.rewards.SaveableItemBuilder"); Object handler=NarrowApi.call(main,null,"getCratesHandler",handlerType,new Class<?>[0]); if(handler==null) throw new IllegalStateException("AdvancedCrates noch nicht initialisiert"); items.add(id,key->item(id,()->{ Object crate=NarrowApi.call(handlerType,handler,"getCrate",crateType,new Class<?>[]{String.class},key); if(crate==null) return null; Object builder=NarrowApi.call(crateType,crate,"getKeyBuilder",builderType,new Class<?>[0]); return builder==null?null:NarrowApi.call(builderType,builder,"getItemStack",ItemStack.class,new Class<?>[0]); })); }
        // Checks the three event methods that shop calls, then binds shop to that event class at
        // HIGH priority.
        case "economyshopgui" -> { Class<?> type=Reflect.type(provider,"me.gypopo.economyshopgui.api.events.PreTransactionEvent"); type.getMethod("getPlayer"); type.getMethod("getItems"); type.getMethod("getTransactionType"); manager.bind(provider, type.getName(), EventPriority.HIGH, this::shop); Class<?> api=Reflect.type(provider,"me.gypopo.economyshopgui.api.EconomyShopGUIHook"); items.add(id,key->item(id,()->{ Object entry=Reflect.call(api,"getShopItem",key); return entry==null?null:Reflect.call(entry,"getItemToGive"); })); }
        case "auraskills" -> Reflect.call(Reflect.type(provider,"dev.aurelium.auraskills.api.AuraSkillsApi"),"get");
        case "mcmmo" -> MethodHandles.publicLookup().findStatic(Reflect.type(provider,"com.gmail.nossr50.api.ExperienceAPI"),"addRawXP",MethodType.methodType(void.class,Player.class,String.class,float.class,String.class));
        case "griefprevention" -> { Object store=provider.getClass().getField("dataStore").get(provider); store.getClass().getMethod("getClaims"); }
        case "towny" -> { Object api=Reflect.call(Reflect.type(provider,"com.palmergames.bukkit.towny.TownyAPI"),"getInstance"); api.getClass().getMethod("getTownBlock", Location.class); }
        // The lands instance is created here, passing this plugin to the of factory.
        case "lands" -> { lands=Reflect.call(Reflect.type(provider,"me.angeschossen.lands.api.LandsIntegration"),"of",plugin); lands.getClass().getMethod("getLandByUnloadedChunk", World.class,int.class,int.class); }
        case "decentholograms" -> Reflect.type(provider,"eu.decentsoftware.holograms.api.DHAPI").getMethod("createHologram", String.class, Location.class, boolean.class, List.class);
        default -> {} } }
    /**
     * Yields null when the provider is inactive, when the lookup returns something other than an
     * ItemStack, or on failure, which is reported under the catalog name.
     */
    private ItemStack item(String id, Call call){ if(!active(id)) return null; try{ Object value=call.get(); return value instanceof ItemStack stack?stack:null; }catch(Exception | LinkageError failure){ manager.failed(name(id), failure); return null; } }
    /**
     * Falls back to the raw id when the catalog has no entry for it.
     */
    private String name(String id){ return IntegrationCatalog.find(id).map(IntegrationCatalog.Target::name).orElse(id); }
    /**
     * A provider counts only if it is still enabled now and the manager has not marked its
     * integration inactive.
     */
    private boolean active(String id){ var provider=providers.get(id); return provider!=null && provider.isEnabled() && manager.active(name(id)); }

    /**
     * Without a towny provider spawns are untouched. If the provider exists but is inactive, or
     * any reflective call fails, the spawn is cancelled. Otherwise it is cancelled only in a world
     * the provider manages where mobs are not enabled at that location.
     */
    @EventHandler(priority=EventPriority.HIGH, ignoreCancelled=true)
    public void spawn(TheMobPreSpawnEvent event){ if(!providers.containsKey("towny")) return; if(!active("towny")){ event.setCancelled(true); return; } try{ Plugin provider=providers.get("towny"); Object api=Reflect.call(Reflect.type(provider,"com.palmergames.bukkit.towny.TownyAPI"),"getInstance"); if(Boolean.TRUE.equals(Reflect.call(api,"isTownyWorld",event.getLocation().getWorld())) && !Boolean.TRUE.equals(Reflect.call(api,"areMobsEnabled",event.getLocation()))) event.setCancelled(true); }catch(Exception | LinkageError failure){ event.setCancelled(true); manager.failed("Towny", failure); } }

    void kill(TheMobDeathEvent event){
        // Without a killer there is nobody to credit, so no XP is given.
        if(event.getKiller()==null) return;
        var cfg=plugin.mobs().mobConfigById(event.getMob().definitionId()); if(cfg==null) return;
        // A bonus counts only if it is finite, above 0 and at most 1,000,000, e.g. 250 is paid
        // while 0 or NaN is skipped. One provider failing does not stop the other. The auraskills
        // skill name is uppercased and read as a static field; mcmmo receives the name unchanged,
        // the bonus cast to float and the reason "PVE".
        for(String id : List.of("auraskills","mcmmo")){ double bonus=cfg.getDouble("integrations."+id+".bonus-xp",0D); if(!active(id) || !Double.isFinite(bonus) || bonus<=0D || bonus>1_000_000D) continue; try{ var provider=providers.get(id); if(id.equals("auraskills")){ Object api=Reflect.call(Reflect.type(provider,"dev.aurelium.auraskills.api.AuraSkillsApi"),"get"); Object user=Reflect.call(api,"getUser",event.getKiller().getUniqueId()); String skill=cfg.getString("integrations.auraskills.skill","FIGHTING").toUpperCase(java.util.Locale.ROOT); Object constant=Reflect.type(provider,"dev.aurelium.auraskills.api.skill.Skills").getField(skill).get(null); Reflect.call(user,"addSkillXp",constant,bonus); }else{ String skill=cfg.getString("integrations.mcmmo.skill","SWORDS"); NarrowApi.call(Reflect.type(provider,"com.gmail.nossr50.api.ExperienceAPI"),null,"addRawXP",void.class,new Class<?>[]{Player.class,String.class,float.class,String.class},event.getKiller(),skill,(float)bonus,"PVE"); } }catch(Exception | LinkageError failure){ manager.failed(name(id), failure); } }
    }

    /**
     * Builds a dynamic proxy of the calculator interface. Object methods use identity, calculate
     * adds "themob:dungeon" with the player's stored dungeon id to the consumer in args[1],
     * default methods run their own body and anything else throws. The same proxy is kept for
     * unregistering in close.
     */
    private void luck(Plugin provider) throws Exception{ Object api=Reflect.call(Reflect.type(provider,"net.luckperms.api.LuckPermsProvider"),"get"); luckManager=Reflect.call(api,"getContextManager"); Class<?> type=Reflect.type(provider,"net.luckperms.api.context.ContextCalculator"); luckCalculator=Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self,method,args)->{ if(method.getDeclaringClass()==Object.class) return switch(method.getName()){ case "hashCode"->System.identityHashCode(self); case "equals"->self==args[0]; default->"TheMob dungeon context"; }; if(method.getName().equals("calculate")){ if(args[0] instanceof Player player){ String dungeon=contexts.get(player.getUniqueId()); if(dungeon!=null) Reflect.call(args[1],"accept","themob:dungeon",dungeon); } return null; } if(method.isDefault()) return InvocationHandler.invokeDefault(self, method, args==null?new Object[0]:args); throw new UnsupportedOperationException(method.getName()); }); Reflect.call(luckManager,"registerCalculator",luckCalculator); }
    /**
     * put and remove return the previous dungeon id, so the context update is signalled only on a
     * change, e.g. null to "crypt". The first failure ends the player loop for that tick.
     * Holograms require boss-holograms, which defaults to false. Stale entries are removed while
     * iterating a copy, and new holograms are created only while fewer than 24 exist, though
     * existing ones are always updated. Health 37.2 of 100 shows as "38 / 100", and "?" appears
     * when the max-health attribute is missing.
     */
    private void pulse(){ if(active("luckperms")) for(Player p:Bukkit.getOnlinePlayers()){ try{ String next=plugin.api().dungeonAt(p.getLocation()).filter(DungeonRegion::ready).map(DungeonRegion::id).orElse(null); String before=next==null?contexts.remove(p.getUniqueId()):contexts.put(p.getUniqueId(),next); if(!Objects.equals(before,next)) Reflect.call(luckManager,"signalContextUpdate",p); }catch(Exception | LinkageError failure){ manager.failed("LuckPerms",failure); break; } } if(active("decentholograms") && plugin.getConfig().getBoolean("integrations.decentholograms.boss-holograms",false)) try{ Class<?> api=Reflect.type(providers.get("decentholograms"),"eu.decentsoftware.holograms.api.DHAPI"); for(var entry:new ArrayList<>(holograms.entrySet())){ var entity=Bukkit.getEntity(entry.getKey()); if(!(entity instanceof LivingEntity living) || living.isDead() || !living.isValid() || !plugin.activity().active(living)){ Reflect.call(api,"removeHologram",entry.getValue()); holograms.remove(entry.getKey()); } } for(MobSnapshot snapshot:plugin.api().activeMobs()) if(snapshot.boss() && (holograms.size()<24 || holograms.containsKey(snapshot.entityId()))){ Entity entity=Bukkit.getEntity(snapshot.entityId()); if(entity instanceof LivingEntity mob && plugin.activity().active(mob)){ AttributeInstance max=BukkitTypes.instance(mob, "MAX_HEALTH"); List<String> lines=List.of(snapshot.displayName(),"§c"+(int)Math.ceil(mob.getHealth())+" / "+(max==null?"?":(int)max.getValue()),"§7"+Objects.toString(snapshot.phaseId(),"")); String key=holograms.get(snapshot.entityId()); if(key==null){ key="themob_"+snapshot.entityId().toString().replace("-",""); Reflect.call(api,"createHologram",key,mob.getLocation().add(0D,mob.getHeight()+1D,0D),false,lines); holograms.put(snapshot.entityId(),key); } else{ Object holo=Reflect.call(api,"getHologram",key); if(holo!=null){ Reflect.call(api,"setHologramLines",holo,lines); Reflect.call(api,"moveHologram",holo,mob.getLocation().add(0D,mob.getHeight()+1D,0D)); } } } } }catch(Exception | LinkageError failure){ manager.failed("DecentHolograms",failure); } }
    /**
     * Drops the player's dungeon context so the map does not keep entries for players who have
     * left.
     */
    @EventHandler public void quit(PlayerQuitEvent event){ contexts.remove(event.getPlayer().getUniqueId()); }

    /**
     * Protection defaults to on. If the provider is still enabled but marked inactive, the event
     * is cancelled as a precaution. Only transaction types containing SELL are checked, with
     * templates taken from the item map keys or else getItemStack. A sale is cancelled when a
     * stored stack flagged as custom has a template's material but is not similar to it; the
     * labelled break sends the message once.
     */
    private void shop(Event event){ if(!providers.containsKey("economyshopgui") || !plugin.getConfig().getBoolean("integrations.economyshopgui.protect-custom-items",true)) return; if(!active("economyshopgui")){ if(event instanceof Cancellable c && providers.get("economyshopgui").isEnabled()) c.setCancelled(true); return; } try{ String type=String.valueOf(Reflect.call(event,"getTransactionType")); if(!type.toUpperCase(Locale.ROOT).contains("SELL")) return; Player player=(Player)Reflect.call(event,"getPlayer"); ArrayList<ItemStack> templates=new ArrayList<>(); Object shopItems=Reflect.call(event,"getItems"); if(shopItems instanceof Map<?,?> map) for(Object shopItem:map.keySet()){ Object template=Reflect.call(shopItem,"getItemToGive"); if(template instanceof ItemStack stack) templates.add(stack); } if(templates.isEmpty()){ Object template=Reflect.call(event,"getItemStack"); if(template instanceof ItemStack stack) templates.add(stack); } stacks: for(ItemStack stack:player.getInventory().getStorageContents()) if(plugin.api().inspectItem(stack).map(ItemSnapshot::custom).orElse(false)) for(ItemStack template:templates) if(stack.getType()==template.getType() && !stack.isSimilar(template)){ ((Cancellable)event).setCancelled(true); player.sendMessage("§eTheMob-Spezialitem vor Verkauf zum Vanilla-Preis geschuetzt."); break stacks; } }catch(Exception | LinkageError failure){ if(event instanceof Cancellable c) c.setCancelled(true); manager.failed("EconomyShopGUI",failure); } }
    /**
     * Errors from the provider calls are swallowed so shutdown continues. Hologram removal is
     * tried even if the provider is inactive, and the maps are cleared either way.
     */
    @Override public void close(){ HandlerList.unregisterAll(this); if(pulse!=null) pulse.cancel(); contexts.clear(); if(luckManager!=null && luckCalculator!=null) try{ Reflect.call(luckManager,"unregisterCalculator",luckCalculator); }catch(Exception | LinkageError ignored){} if(providers.containsKey("decentholograms")) try{ Class<?> api=Reflect.type(providers.get("decentholograms"),"eu.decentsoftware.holograms.api.DHAPI"); for(String name:holograms.values()) Reflect.call(api,"removeHologram",name); }catch(Exception | LinkageError ignored){} holograms.clear(); providers.clear(); }
}
