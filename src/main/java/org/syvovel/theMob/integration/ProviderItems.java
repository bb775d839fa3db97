/*
 * Creates items from references of the form provider:value and remembers which reference produced
 * each created item. A reference goes to the plugin's own gear for themob or no prefix, to a
 * factory registered through add, or else to the highest-priority enabled TheMobItemProvider
 * service with that id. Items from any provider other than themob are recorded twice, once by
 * object identity with a prototype and once as an amount-one copy, so that identity can name them
 * later.
 */
package org.syvovel.theMob.integration;

import java.util.Collection;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.api.TheMobItemProvider;

public final class ProviderItems {
    private final TheMob plugin;
    private final Map<String, Function<String, ItemStack>> factories = new LinkedHashMap<>();
    /**
     * Maps amount-one copies to their reference and evicts the entry inserted first at 2048
     * entries.
     */
    private final Map<ItemStack, String> identities = new LinkedHashMap<>();
    private record Created(String id, ItemStack prototype){}
    /**
     * Keyed by the exact returned object; an entry only counts while that object is still similar
     * to its prototype.
     */
    private final Map<ItemStack, Created> instances = new IdentityHashMap<>();
    ProviderItems(TheMob plugin) { this.plugin = plugin; }
    void add(String id, Function<String, ItemStack> factory) { factories.put(id, factory); }
    /**
     * Lists ids in sorted order: factories whose catalog entry is active or which the catalog does
     * not know, themob in every case, and the valid ids of enabled services; a service that throws
     * is skipped.
     */
    public Collection<String> ids() { TreeSet<String> ids = new TreeSet<>(); factories.keySet().stream().filter(id->IntegrationCatalog.find(id).map(t->plugin.integrations().active(t.name())).orElse(true)).forEach(ids::add); ids.add("themob"); for(RegisteredServiceProvider<TheMobItemProvider> r:Bukkit.getServicesManager().getRegistrations(TheMobItemProvider.class)) if(r.getPlugin().isEnabled()) try{ if(valid(r.getProvider().id())) ids.add(r.getProvider().id()); }catch(Exception|LinkageError ignored){} return List.copyOf(ids); }
    /**
     * Requires a lowercase letter first and at most 40 characters, and rejects the reserved id
     * themob.
     */
    private static boolean valid(String id) { return id!=null&&id.matches("[a-z][a-z0-9_-]{0,39}")&&!id.equals("themob"); }
    /**
     * Tries the object identity lookup first and then the amount-one copy, so stacks of any size
     * map to the same reference.
     */
    public Optional<String> identity(ItemStack item) { if(item==null||item.getType().isAir())return Optional.empty(); Created known=instances.get(item); if(known!=null&&known.prototype().isSimilar(item))return Optional.of(known.id()); ItemStack key=item.clone(); key.setAmount(1); return Optional.ofNullable(identities.get(key)); }
    /**
     * Only the first colon splits, so shop:SWORD:RED gives id shop and value SWORD:RED, and a bare
     * value uses themob. A factory takes precedence over a service with the same id. Any failure
     * is logged by exception class name and gives empty.
     */
    public Optional<ItemStack> create(String reference) { if(reference==null||reference.length()>220)return Optional.empty(); int colon=reference.indexOf(':'); String id=colon<0?"themob":reference.substring(0,colon).toLowerCase(Locale.ROOT), value=colon<0?reference:reference.substring(colon+1); if(value.isBlank()||!value.matches("[A-Za-z0-9_./:-]{1,180}"))return Optional.empty(); try{ ItemStack item; if(id.equals("themob")) item=plugin.gear()==null?null:plugin.gear().item(value); else if(!factories.containsKey(id)){ item=null; for(RegisteredServiceProvider<TheMobItemProvider> r:Bukkit.getServicesManager().getRegistrations(TheMobItemProvider.class).stream().sorted(Comparator.comparingInt((RegisteredServiceProvider<TheMobItemProvider> x)->x.getPriority().ordinal()).reversed()).toList()){ if(!r.getPlugin().isEnabled())continue; TheMobItemProvider p=r.getProvider(); if(valid(p.id())&&id.equals(p.id())){item=p.create(value).orElse(null);break;}}}else item=factories.get(id).apply(value); if(item==null||item.getType().isAir()||item.getAmount()<1)return Optional.empty(); item=item.clone(); if(!id.equals("themob")){ItemStack key=item.clone();key.setAmount(1);if(identities.size()>=2048&&!identities.containsKey(key))identities.remove(identities.keySet().iterator().next());identities.put(key,id+":"+value);if(instances.size()>=2048)instances.remove(instances.keySet().iterator().next());instances.put(item,new Created(id+":"+value,key));} return Optional.of(item);}catch(Exception|LinkageError failure){plugin.getLogger().warning("Fremditem nicht erzeugt: "+id+" / "+failure.getClass().getSimpleName());return Optional.empty();} }
}
