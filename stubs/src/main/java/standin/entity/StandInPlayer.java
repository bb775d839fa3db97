// Stand-in implementation of org.bukkit.entity.Player, plus the test/example extras (messages, chat, click, attack, blocks).
package standin.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import standin.inventory.StandInInventory;
import standin.inventory.StandInPlayerInventory;
import standin.inventory.StandInView;
import standin.world.StandInWorld;

public class StandInPlayer extends StandInLivingEntity implements Player {
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new StandInPlayerInventory(this);
    private final List<String> messages = new ArrayList<>(), actionBars = new ArrayList<>();
    private final Set<String> permissions = new LinkedHashSet<>();
    private final Set<UUID> hidden = new HashSet<>();
    private InventoryView view;
    private GameMode gameMode = GameMode.SURVIVAL;
    private String displayName;
    private boolean op, online = true, sneaking;
    private int level;
    private final Spigot spigot = new Spigot() {
        @Override public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = ChatColor.stripColor(BaseComponent.toPlainText(components));
            (position == ChatMessageType.ACTION_BAR ? actionBars : messages).add(text);
        }
    };

    public StandInPlayer(StandInWorld world, String name) {
        super(world, world.getSpawnLocation(), EntityType.PLAYER);
        this.name = name;
        this.displayName = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        view = craftingView();
        world.addEntity(this, null);
    }

    private InventoryView craftingView() { return new StandInView(this, new StandInInventory(this, 5, "Crafting"), inventory, "Crafting"); }

    // ---- extras for tests and the example ----
    /** Every chat line this player received (sendMessage and spigot chat), colour codes stripped. */
    public List<String> messages() { return messages; }
    /** Every action bar text this player received, colour codes stripped. */
    public List<String> actionBars() { return actionBars; }

    /** Chat like a client: "/cmd" runs the command, anything else fires AsyncPlayerChatEvent (synchronously) and broadcasts. */
    public void chat(String text) {
        if (text.startsWith("/")) { performCommand(text.substring(1)); return; }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, this, text, new LinkedHashSet<>(Bukkit.getOnlinePlayers()));
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        String line = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
        for (Player p : event.getRecipients()) p.sendMessage(line);
    }

    /** Left click on a raw slot of the open view (-999 = outside). */
    public InventoryClickEvent click(int rawSlot) { return click(rawSlot, ClickType.LEFT); }

    /** A click on a raw slot of the open view; an uncancelled left click swaps the cursor with the slot. */
    public InventoryClickEvent click(int rawSlot, ClickType click) {
        InventoryView current = view;
        ItemStack slotItem = rawSlot == InventoryView.OUTSIDE ? null : current.getItem(rawSlot), cursor = current.getCursor();
        boolean hasSlot = slotItem != null && !slotItem.getType().isAir(), hasCursor = cursor != null && !cursor.getType().isAir();
        InventoryAction action = click.isShiftClick() ? (hasSlot ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.NOTHING)
                : rawSlot == InventoryView.OUTSIDE ? (hasCursor ? InventoryAction.DROP_ALL_CURSOR : InventoryAction.NOTHING)
                : hasSlot && hasCursor ? InventoryAction.SWAP_WITH_CURSOR : hasSlot ? InventoryAction.PICKUP_ALL
                : hasCursor ? InventoryAction.PLACE_ALL : InventoryAction.NOTHING;
        InventoryType.SlotType type = rawSlot == InventoryView.OUTSIDE ? InventoryType.SlotType.OUTSIDE : InventoryType.SlotType.CONTAINER;
        InventoryClickEvent event = new InventoryClickEvent(current, type, rawSlot, click, action);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled() && view == current && click == ClickType.LEFT && rawSlot != InventoryView.OUTSIDE) {
            current.setItem(rawSlot, cursor);
            current.setCursor(slotItem);
        }
        return event;
    }

    /** Right click on a block with the held item (PlayerInteractEvent RIGHT_CLICK_BLOCK). */
    public PlayerInteractEvent useBlock(Block block, BlockFace face) {
        ItemStack held = inventory.getItemInMainHand();
        PlayerInteractEvent event = new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK,
                held == null || held.getType().isAir() ? null : held, block, face, EquipmentSlot.HAND);
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    /** Places the held block item at the block (BlockPlaceEvent); false when nothing was placed. */
    public boolean placeHeld(Block block) {
        ItemStack held = inventory.getItemInMainHand();
        if (held == null || !held.getType().isBlock() || held.getType().isAir()) return false;
        BlockState replaced = block.getState();
        org.bukkit.block.data.BlockData before = block.getBlockData();
        block.setType(held.getType());
        // The block placed against is always the one below here. The server passes the block that
        // was actually clicked.
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, block.getRelative(BlockFace.DOWN), held.clone(), this, true, EquipmentSlot.HAND);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || !event.canBuild()) { block.setBlockData(before); return false; }
        if (gameMode != GameMode.CREATIVE) {
            held.setAmount(held.getAmount() - 1);
            inventory.setItemInMainHand(held.getAmount() <= 0 ? null : held);
        }
        return true;
    }

    /** Breaks the block (BlockBreakEvent); false when cancelled. */
    public boolean breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        // Only air is set here, and no items or experience drop. A survival break on the server
        // drops them.
        block.setType(Material.AIR);
        return true;
    }

    private void changeLocation(Location to) {
        World from = world;
        moveTo(to);
        if (from != world) Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
    }

    @Override protected void die() {
        dead = true;
        health = 0;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) if (item != null && !item.getType().isAir()) drops.add(item);
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops, Math.min(level * 7, 100), name + " died");
        Bukkit.getPluginManager().callEvent(event);
        closeInventory();
        if (!event.getKeepInventory()) inventory.clear();
        dropAll(event.getDrops(), event.getDroppedExp());
    }

    // ---- Entity / CommandSender ----
    @Override public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
        if (to == null || to.getWorld() == null) throw new IllegalArgumentException("location and its world cannot be null");
        if (isDead() || !online) return false;
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone(), cause);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || event.getTo() == null) return false;
        changeLocation(event.getTo());
        return true;
    }
    @Override public boolean isDead() { return dead; }
    @Override public boolean isValid() { return online && !dead; }
    @Override public void remove() { throw new UnsupportedOperationException("Cannot remove a player"); }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public String getName() { return name; }
    @Override public void sendMessage(String message) { if (message != null) messages.add(ChatColor.stripColor(message)); }
    /** Op holds every permission; otherwise explicit grants plus the plug-ins' default-true permissions, with their children. */
    @Override public boolean hasPermission(String permission) {
        // An op holds every permission here. On the server an op still lacks permissions whose
        // default is false or not-op unless they are granted.
        if (op) return true;
        Map<String, Permission> known = new java.util.HashMap<>();
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins())
            for (Permission p : plugin.getDescription().getPermissions()) known.put(p.getName().toLowerCase(java.util.Locale.ROOT), p);
        java.util.Deque<String> open = new java.util.ArrayDeque<>();
        for (String p : permissions) open.add(p.toLowerCase(java.util.Locale.ROOT));
        for (Permission p : known.values()) if (p.getDefault().getValue(false)) open.add(p.getName().toLowerCase(java.util.Locale.ROOT));
        Set<String> effective = new HashSet<>();
        while (!open.isEmpty()) {
            String next = open.poll();
            if (!effective.add(next)) continue;
            Permission p = known.get(next);
            // Children set to false are skipped but never deny anything here. On the server a
            // false child revokes that permission.
            if (p != null) p.getChildren().forEach((child, value) -> { if (Boolean.TRUE.equals(value)) open.add(child.toLowerCase(java.util.Locale.ROOT)); });
        }
        return effective.contains(permission.toLowerCase(java.util.Locale.ROOT));
    }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean value) { op = value; }

    // ---- OfflinePlayer ----
    @Override public boolean isOnline() { return online; }

    // ---- HumanEntity ----
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return view; }
    @Override public InventoryView openInventory(Inventory top) {
        if (view.getTopInventory().getSize() != 5 || view.getTopInventory().getHolder() != this) closeInventory();
        // No InventoryOpenEvent is fired here, so no listener can cancel the opening, unlike the
        // server.
        view = new StandInView(this, top, inventory, top instanceof StandInInventory s ? s.getTitle() : "Chest");
        return view;
    }
    @Override public void closeInventory() {
        InventoryView old = view;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(old));
        if (view == old) view = craftingView();
    }
    @Override public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }

    // ---- Player ----
    @Override public String getDisplayName() { return displayName; }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public boolean performCommand(String command) { return Bukkit.dispatchCommand(this, command); }
    /**
     * Titles and resource packs are ignored here, while the server sends them to the client.
     */
    @Override public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { }
    @Override public void setResourcePack(String url, byte[] hash, String prompt, boolean force) { }
    @Override public void addResourcePack(UUID id, String url, byte[] hash, String prompt, boolean force) {
        if (url == null || hash != null && hash.length != 20) throw new IllegalArgumentException("Resource pack url or hash invalid");
    }
    @Override public Spigot spigot() { return spigot; }
    @Override public String toString() { return "StandInPlayer{name=" + name + "}"; }
}
