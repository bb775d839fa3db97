/*
 * Builds the full block layout of one dungeon into a DungeonPlan. Every random choice comes from a
 * single Random seeded with the given seed, drawn in a fixed order. generate creates the planner
 * and runs build. build lays a base slab, then a style-specific layout for each level, then the
 * entrance. Corridors are only recorded in passages while levels are drawn and are carved
 * afterwards, so later room walls cannot seal them. Lamps, stair wells, stairs, the altar and
 * finish come last.
 */
package org.syvovel.theMob.dungeon;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CancellationException;

public final class DungeonPlanner {
    /**
     * Adding, removing or reordering any draw changes every later choice, and so the whole layout
     * produced for an existing seed.
     */
    private final Random random;
    private final DungeonPlan plan;
    private final byte wall;
    private final byte floor;
    private final byte trim;
    private final byte wood;
    private final byte light;
    private final byte bars;
    private final byte air = 0;
    /**
     * An inclusive floor rectangle at height y; headroom is the number of air blocks cleared above
     * that floor.
     */
    private record Passage(int ax, int az, int bx, int bz, int y, int headroom) {}
    /**
     * Filled by corridor and carved in build only after every level and the entrance exist.
     */
    private final List<Passage> passages = new ArrayList<>();

    private DungeonPlanner(DungeonStyle style, long seed) {
        random = new Random(seed);
        // The level count takes the first draws, before the wall choice; for example MINE yields 4
        // to 6 levels.
        int levels = switch (style) {
            case GOD_TOWER -> 10;
            case MINE -> 4 + random.nextInt(3);
            case MAZE -> 1;
            case CRYPT -> 4 + random.nextInt(3);
            case TOWER, WORLD_TREE -> 5 + random.nextInt(3);
        };
        plan = new DungeonPlan(style, seed, levels);
        String[] walls = switch (style) {
            case MINE -> new String[]{"stone", "deepslate", "tuff"};
            case CRYPT -> new String[]{"stone_bricks", "deepslate_bricks", "polished_blackstone_bricks"};
            case GOD_TOWER, TOWER -> new String[]{"stone_bricks", "tuff_bricks", "deepslate_tiles"};
            case WORLD_TREE -> new String[]{"oak_log", "dark_oak_log", "spruce_log"};
            case MAZE -> new String[]{"stone_bricks", "mossy_stone_bricks", "deepslate_bricks"};
        };
        wall = block(walls[random.nextInt(walls.length)]);
        floor = block(style == DungeonStyle.MINE ? "polished_andesite" : "polished_deepslate");
        trim = block(style == DungeonStyle.MINE ? "stripped_dark_oak_log" : "chiseled_stone_bricks");
        wood = block("dark_oak_planks");
        light = block("sea_lantern");
        bars = block("iron_bars");
    }

    public static DungeonPlan generate(DungeonStyle style, long seed) {
        DungeonPlanner generator = new DungeonPlanner(style, seed);
        generator.build();
        return generator.plan;
    }

    /**
     * Prefixes the vanilla namespace and takes the byte palette id that plan.id returns.
     */
    private byte block(String name) { return plan.id("minecraft:" + name); }

    private void build() {
        // The base spans x 2..110 and z 2..130, with wall at y 6..7 and floor at y 8. The trim rim
        // at y 9..10 covers the sides x=2, x=110 and z=130 but not z=2.
        plan.box(2,6,2,110,7,130,wall); plan.box(2,8,2,110,8,130,floor);
        for(int y=9;y<=10;y++){ plan.box(2,y,2,2,y,130,trim); plan.box(110,y,2,110,y,130,trim); plan.box(2,y,130,110,y,130,trim); }
        if(plan.style()==DungeonStyle.MINE) mountain();
        for(int level=0;level<plan.levels();level++){
            // Checked once per level, so cancelling the thread stops generation between levels
            // with a CancellationException.
            if(Thread.currentThread().isInterrupted()) throw new CancellationException();
            int y=DungeonPlan.floor(level);
            switch(plan.style()){ case TOWER, GOD_TOWER -> towerLevel(level,y); case WORLD_TREE -> treeLevel(level,y); case MAZE -> mazeLevel(level,y); default -> gridLevel(level,y); }
            // Main hall along x=56 from z 12 to 104; half width 6 makes it x 50..62, with 10
            // blocks of headroom.
            if(plan.style()!=DungeonStyle.MAZE) corridor(56,12,56,104,y,6,10);
            if(plan.style()!=DungeonStyle.MAZE) plan.room(new DungeonPlan.Room(level+1,56,y+1,65,"Haupthalle"));
        }
        entrance();
        // All shells are placed before any interior is cleared, so one passage's shell never
        // refills another passage's interior.
        for(Passage c:passages) if(plan.style()!=DungeonStyle.MAZE) plan.box(c.ax-1,c.y,c.az-1,c.bx+1,c.y+c.headroom+1,c.bz+1,plan.style()==DungeonStyle.WORLD_TREE?wood:wall);
        // Air is cleared from y+1 upward, and the floor strip is then written at y.
        for(Passage c:passages){ plan.box(c.ax,c.y+1,c.az,c.bx,c.y+c.headroom,c.bz,air); plan.box(c.ax,c.y,c.az,c.bx,c.y,c.bz,floor); }
        for(int level=0;level<plan.levels();level++) if(plan.style()!=DungeonStyle.MAZE) lamps(DungeonPlan.floor(level));
        // Keep the open area in front of the entrance clear.
        plan.box(50,9,110,62,19,129,air);
        // Stair wells are opened on every level except the top, reaching y+15 above the stair
        // base.
        for(int level=0;level<plan.levels()-1;level++){ int y=DungeonPlan.floor(level); plan.box(53,y+1,42,59,y+15,53,air); }
        for(int level=0;level<plan.levels()-1;level++) stairs(DungeonPlan.floor(level));
        plan.addAltar();
        plan.finish();
    }

    private void mountain() {
        // The peak lies 13 blocks above the top floor level.
        int peak=DungeonPlan.floor(plan.levels()-1)+13;
        for(int y=9;y<=peak;y++){
            // inset stays 0 until 10 blocks below the peak, then grows by one per layer. At the
            // peak, inset 10 gives radius 44 and x 14..98.
            int inset=Math.max(0,y-peak+10);
            for(int z=4+inset;z<=108-inset;z++)for(int x=4+inset;x<=108-inset;x++){
                int dx=x-56,dz=z-56; if(dx*dx+dz*dz<=(54-inset)*(54-inset)) plan.put(x,y,z,wall);
            }
        }
    }

    private void gridLevel(int level,int y) {
        // The crypt gets a floor, a solid block, a hollowed interior and a ceiling at y+11, all
        // around the room grid.
        if(plan.style()==DungeonStyle.CRYPT){ plan.box(4,y,4,108,y,108,floor); plan.box(4,y+1,4,108,y+11,108,wall); plan.box(5,y+1,5,107,y+10,107,air); plan.box(4,y+11,4,108,y+11,108,floor); }
        // A 3x3 grid of rooms centred at 24, 56 and 88, each with half-sizes of 10..13.
        int[] coords={24,56,88}; for(int rz=0;rz<3;rz++)for(int rx=0;rx<3;rx++){
            int x=coords[rx], z=coords[rz];
            int hx=10+random.nextInt(4), hz=10+random.nextInt(4); room(x,z,hx,hz,y,plan.style()==DungeonStyle.MINE);
            // On the top level the boss chamber is the middle room of the first row, at x 56 and z
            // 24.
            String name=level==plan.levels()-1&&rx==1&&rz==0?"Bosskammer":plan.style()==DungeonStyle.MINE?"Stollenhalle":"Kammer";
            plan.room(new DungeonPlan.Room(level+1,x,y+1,z,name));
        }
        // Cell index a = z*3+x; the edges join right and lower neighbours, 12 edges in all.
        List<int[]> edges=new ArrayList<>(); for(int z=0;z<3;z++)for(int x=0;x<3;x++){ int a=z*3+x; if(x<2) edges.add(new int[]{a,a+1}); if(z<2) edges.add(new int[]{a,a+3}); }
        Collections.shuffle(edges,random); int[] parent={0,1,2,3,4,5,6,7,8};
        // An edge joining two separate groups always gets a corridor, which keeps all nine rooms
        // connected. An edge inside one group gets a corridor only if nextBoolean is true; that
        // draw happens only in this case, because of short-circuiting. Endpoints are recovered as
        // index%3 for x and index/3 for z.
        for(int[] e:edges){ int a=root(parent,e[0]),b=root(parent,e[1]); if(a!=b||random.nextBoolean()){ parent[a]=b; corridor(coords[e[0]%3],coords[e[0]/3],coords[e[1]%3],coords[e[1]/3],y,3,7); } }
        if(plan.style()==DungeonStyle.CRYPT) for(int x:new int[]{4,108}) for(int z:new int[]{4,108}) plan.box(x-1,y,z-1,x+1,y+11,z+1,trim);
    }
    /**
     * Follows parent links to the group's root, without compressing the path.
     */
    private static int root(int[] parent,int i){ while(parent[i]!=i)i=parent[i]; return i; }

    private void room(int x,int z,int hx,int hz,int y,boolean mine) {
        // The order is solid shell, then hollow interior, then the floor over the full footprint,
        // giving a room 10 blocks high.
        plan.box(x-hx,y,z-hz,x+hx,y+10,z+hz,wall); plan.box(x-hx+1,y+1,z-hz+1,x+hx-1,y+9,z+hz-1,air); plan.box(x-hx,y,z-hz,x+hx,y,z+hz,floor);
        // Corner pillars plus wooden ceiling beams at y+9, starting 3 blocks in and repeating
        // every 6 blocks along z.
        if(mine){ for(int bx:new int[]{x-hx+1,x+hx-1})for(int bz:new int[]{z-hz+1,z+hz-1}) plan.box(bx,y+1,bz,bx,y+8,bz,trim); for(int bz=z-hz+3;bz<z+hz;bz+=6) plan.box(x-hx+1,y+9,bz,x+hx-1,y+9,bz,wood); }
        else { for(int bx:new int[]{x-hx+1,x+hx-1})for(int bz:new int[]{z-hz+1,z+hz-1}) plan.box(bx,y+1,bz,bx,y+8,bz,trim); plan.box(x-2,y,z-2,x+2,y,z+2,trim); }
        plan.put(x-hx+2,y+8,z,light); plan.put(x+hx-2,y+8,z,light);
    }

    private void towerLevel(int level,int y) {
        // 2601 is 51² and 2401 is 49². The disc of radius 51 gets a floor and a ceiling at y+11,
        // and the ring between radii 49 and 51 gets walls 10 high.
        for(int z=5;z<=107;z++)for(int x=5;x<=107;x++){ int d=(x-56)*(x-56)+(z-56)*(z-56); if(d<=2601){ plan.put(x,y,z,floor); plan.put(x,y+11,z,floor); if(d>=2401) for(int h=1;h<=10;h++) plan.put(x,y+h,z,wall); } }
        // Four rooms at 29 and 83, each joined by a corridor along x to x=56. On the top level,
        // z=29 names the Bosskammer at x=29 and the upper guard hall at x=83.
        for(int x:new int[]{29,83})for(int z:new int[]{29,83}){ room(x,z,10+random.nextInt(3),10+random.nextInt(3),y,false); corridor(x,z,56,z,y,3,7); plan.room(new DungeonPlan.Room(level+1,x,y+1,z,level==plan.levels()-1&&z==29?x==29?"Bosskammer":"Obere Wachhalle":"Turmkammer")); }
        // Bar windows at y+4..y+7 on the z=6 and z=106 sides; the next line places them on the x=6
        // and x=106 sides.
        for(int x=51;x<=61;x++)for(int z:new int[]{6,106}) plan.box(x,y+4,z,x,y+7,z,bars);
        for(int x:new int[]{6,106}) plan.box(x,y+4,51,x,y+7,61,bars);
        // Battlements on the top level's outer ring, one block taller wherever (x+z)%3==0.
        if(level==plan.levels()-1) for(int z=5;z<=107;z++)for(int x=5;x<=107;x++){ int d=(x-56)*(x-56)+(z-56)*(z-56); if(d>=2401&&d<=2601) plan.box(x,y+12,z,x,y+13+((x+z)%3==0?1:0),z,trim); }
    }

    /**
     * Widens only across the corridor's direction: (56,12)-(56,104) with half 6 gives x 50..62 and
     * z 12..104. Any corridor with x1≠x2 is treated as running along x. Path cells are marked
     * along the centreline only.
     */
    private void corridor(int x1,int z1,int x2,int z2,int y,int half,int headroom) {
        int ax=Math.min(x1,x2),bx=Math.max(x1,x2),az=Math.min(z1,z2),bz=Math.max(z1,z2);
        if(x1==x2){ax-=half;bx+=half;}else{az-=half;bz+=half;}
        passages.add(new Passage(ax,az,bx,bz,y,headroom));
        for(int x=Math.min(x1,x2);x<=Math.max(x1,x2);x++)for(int z=Math.min(z1,z2);z<=Math.max(z1,z2);z++) plan.path(x,y+1,z);
    }

    private void treeLevel(int level,int y) {
        byte leaves=block("oak_leaves[persistent=true,distance=1,waterlogged=false]");
        // The trunk is the wall column within radius 19 (361), hollow inside radius 16 (d<256),
        // with a wood floor across it.
        for(int z=37;z<=75;z++)for(int x=37;x<=75;x++){ int d=(x-56)*(x-56)+(z-56)*(z-56); if(d<=361) plan.box(x,y,z,x,y+11,z,wall); if(d<256) plan.box(x,y+1,z,x,y+10,z,air); if(d<=361) plan.put(x,y,z,wood);} 
        int[][] centers={{14,56},{98,56},{56,14},{56,98}};
        for(int[] c:centers){ int cx=c[0],cz=c[1];
            // Each outer branch centre is shifted 0..4 blocks toward the trunk.
            if(cx==14)cx+=random.nextInt(5); if(cx==98)cx-=random.nextInt(5); if(cz==14)cz+=random.nextInt(5); if(cz==98)cz-=random.nextInt(5);
            int r=10+random.nextInt(3);
            // A wood platform with a leaf canopy at y+9, and leaf walls in the ring between radii
            // r-2 and r.
            for(int z=cz-12;z<=cz+12;z++)for(int x=cx-12;x<=cx+12;x++){ int d=(x-cx)*(x-cx)+(z-cz)*(z-cz); if(d<=r*r){plan.put(x,y,z,wood);plan.put(x,y+9,z,leaves);} if(d>=(r-2)*(r-2)&&d<=r*r) plan.box(x,y+1,z,x,y+8,z,leaves); }
            // The boss chamber is the branch whose original z is 14, on the top level.
            corridor(cx,cz,56,56,y,3,7); plan.room(new DungeonPlan.Room(level+1,cx,y+1,cz,level==plan.levels()-1&&c[1]==14?"Bosskammer":"Asthalle")); plan.put(cx-5,y+8,cz,light); plan.put(cx+5,y+8,cz,light);
        }
        // Level 0 only: ridges running out from the trunk along x, 8 high and dropping one every 5
        // blocks to at least 1. At d=37, h is max(1,1)=1.
        if(level==0) for(int d=0;d<38;d++){ int h=Math.max(1,8-d/5); plan.box(55-d,9,54,57-d,9+h,58,wall); plan.box(55+d,9,54,57+d,9+h,58,wall); }
    }

    private void mazeLevel(int level,int y) {
        plan.box(4,y,4,108,y+8,108,wall); plan.box(4,y,4,108,y,108,floor);
        // The maze is carved from the middle cell of the last row, next to the exit corridor.
        int size=13; boolean[] visited=new boolean[size*size]; ArrayDeque<Integer> stack=new ArrayDeque<>(); int start=(size-1)*size+size/2; stack.push(start); visited[start]=true;
        // Depth-first backtracking over 13x13 cells whose centres are 8 blocks apart, so x and z
        // run 8..104. Each visited cell is hollowed 5x5 and lit. Each step to an unvisited
        // neighbour carves the span between them and marks it as path. The start index 162 is cell
        // (6,12), centred at 56,104.
        while(!stack.isEmpty()){ int cell=stack.peek(), cx=cell%size, cz=cell/size, x=8+cx*8, z=8+cz*8; plan.box(x-2,y+1,z-2,x+2,y+6,z+2,air); plan.put(x,y+7,z,light); List<Integer> next=new ArrayList<>(); if(cx>0&&!visited[cell-1])next.add(cell-1); if(cx<size-1&&!visited[cell+1])next.add(cell+1); if(cz>0&&!visited[cell-size])next.add(cell-size); if(cz<size-1&&!visited[cell+size])next.add(cell+size); if(next.isEmpty()){stack.pop();continue;} int to=next.get(random.nextInt(next.size())); visited[to]=true; stack.push(to); int tx=8+(to%size)*8,tz=8+(to/size)*8; int ax=Math.min(x,tx),bx=Math.max(x,tx),az=Math.min(z,tz),bz=Math.max(z,tz); plan.box(ax-2,y+1,az-2,bx+2,y+6,bz+2,air); for(int px=ax;px<=bx;px++)for(int pz=az;pz<=bz;pz++) plan.path(px,y+1,pz);} 
        // A short exit links the start cell to z 108. The boss chamber is the far corner cell at
        // 8,8.
        corridor(56,104,56,108,y,2,6); plan.room(new DungeonPlan.Room(1,8,y+1,8,"Bosskammer"));
    }

    /**
     * Lamps line both sides of the main hall at x 51 and 61, every 12 blocks from z 16 to 100.
     */
    private void lamps(int y) { for(int z=16;z<=100;z+=12){ plan.put(51,y+8,z,light); plan.put(61,y+8,z,light);} }

    private void stairs(int y) {
        byte steps=block("stone_brick_stairs[facing=south,half=bottom,shape=straight,waterlogged=false]"), fence=block("stone_brick_wall");
        // Twelve steps rise one block per z from 42 to 53, with side walls and wall posts as
        // railings.
        for(int i=0;i<12;i++){ int z=42+i,yy=y+i+1; plan.box(53,yy,z,59,yy,z,wall); plan.box(54,yy,z,58,yy,z,steps); plan.put(53,yy+1,z,fence); plan.put(59,yy+1,z,fence); }
        // A landing at y+12 over z 54..55 keeps headroom clear above it.
        plan.box(53,y+12,54,59,y+12,55,floor); plan.box(54,y+13,54,58,y+15,55,air);
    }

    private void entrance() {
        // The entrance corridor runs z 90..115 with 11 headroom. The forecourt is trim, with a
        // floor strip along the corridor's width.
        int y=DungeonPlan.floor(0); corridor(56,90,56,115,y,6,11); plan.box(35,y,109,77,y,129,trim); plan.box(49,y,109,63,y,129,floor);
        // Twin gate towers at x 44 and 68, with a cornice and a row of spaced blades on top.
        for(int x:new int[]{44,68}){ plan.box(x-3,y+1,105,x+3,y+19,113,wall); plan.box(x-4,y+17,104,x+4,y+18,114,trim); for(int blade=x-3;blade<=x+3;blade+=2) plan.box(blade,y+20,105,blade,y+21,113,trim); plan.put(x,y+15,114,light); }
        // A lintel spans the gate, and then the gateway x 51..61 is cleared to air.
        plan.box(48,y+12,106,64,y+15,112,wall); plan.box(50,y+12,106,62,y+12,112,trim); plan.box(51,y+1,105,61,y+11,114,air);
        for(int x:new int[]{38,74}){ plan.box(x,y+1,124,x,y+4,124,trim); plan.put(x,y+5,124,light); }
        plan.room(new DungeonPlan.Room(0,56,y+1,123,"Eingang"));
    }
}
