/*
 * A single-activity arcade game drawn on one custom View, with a title screen (pulsing play
 * button, spinning ship) and a play screen where the player drags a triangle ship sideways to
 * dodge or collect falling circles. Two Handlers take turns driving it: TimeHandler re-posts
 * itself every 10 ms while state is 0, and FpsHandler re-posts every 10 ms while state is 1 and
 * health stays positive, each ending by invalidating the view. All game state lives in activity
 * fields shared by the view and both handlers. The best score and language flag persist in a
 * private file, read at first layout and written when a run beats the best.
 */
package com.LanvoDex.Spacecraft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

public class MainActivity extends Activity 
{
	
	/**
	 * Renders the current state and turns touches into starting a run, toggling the language or
	 * dragging the ship.
	 */
	class mview extends View
	{
		public mview(Context c){
			super(c);
		}
		protected void onSizeChanged(int w,int h,int oldw,int oldh){
			winx=w;
			winy=h;
			// Ship size is a thirtieth of the width (1080 px gives 36); it also bounds ball
			// radius, damage and collision range.
			mesize=winx/30;
			// Only the first size loads the save file and starts the title loop; a later resize
			// keeps the running game and loop.
			if(oldw!=0||oldh!=0)
				return;
			try
			{
				// save file: best score as three bytes, then the language flag
				FileInputStream fin=openFileInput("save");
				// Bytes combine big-endian: 0, 1, 44 gives 1*256+44=300; a missing file throws and
				// the catch resets both values to zero.
				best=fin.read();
				best=best*256+fin.read();
				best=best*256+fin.read();
				chinese=fin.read();
				fin.close();
			}
			catch(Exception e){best=0;chinese=0;}
			state=0;
			timemove.sendEmptyMessage(0);
		}
		
		protected void onDraw(Canvas c){
			Paint p=new Paint();
			if(state==0)
			{
				p.setColor(Color.WHITE);
				// The sine term spans 0 to 2 over the 50-tick cycle, so text size swings from
				// winx/20 to 3*winx/20, e.g. 54 to 162 at 1080 wide.
				p.setTextSize((int)(winx/20+(Math.sin(time*6.28/50)+1)*winx/20));
				p.setTextAlign(Align.CENTER);
				c.drawText(chinese==0?"Play":"开始",winx/2,winy/2,p);
				p.setTextSize(winx/20);
				p.setTextAlign(Align.RIGHT);
				c.drawText(chinese==0?"中文":"English",winx-10,winy-10,p);
				Random r=new Random();
				p.setTextAlign(Align.CENTER);
				p.setTextSize(winx/10);
				// Roughly one frame in 40 shows the split title, and the position jitters a few
				// pixels every frame, giving a flicker.
				String n=r.nextInt(40)<39?(chinese==0?"Spacecraft":"宇宙飞船" ):(chinese==0?"Space  craft":"宇宙  飞船" );
				c.drawText(n,winx/2+r.nextInt(5)-2,winy/2-winx*3/5+r.nextInt(10)-5,p);
				
				p.setTextSize(winx/20);
				if(best>0)
					c.drawText((chinese==0?"BEST ":"最高纪录")+String.valueOf(best)+" km",winx/2,winy/2-winx*2/5,p);
				
				p.setTextSize(winx/20);
				if(dist>0)
					c.drawText(String.valueOf(dist)+" km",winx/2,winy/2-winx/5,p);
				
				p.setColor(Color.RED);
				c.drawCircle(winx/10,winy-winx/10,winx/2,p);
				
				// rotating ship on the title screen
				Path mpath=new Path();
				// Vertices sit at a quarter turn plus 0, 0.4 and 0.6 of a turn around (80% width,
				// 30% height), so the triangle rotates once per 50 ticks.
				mpath.moveTo((float)(winx*80/100+mesize*Math.cos(1.57+6.28*time/50)),
						(float)(winy*30/100+mesize*Math.sin(1.57+6.28*time/50)));
				mpath.lineTo((float)(winx*80/100+mesize*Math.cos(1.57+6.28*0.4+6.28*time/50)),
						(float)(winy*30/100+mesize*Math.sin(1.57+6.28*0.4+6.28*time/50)));
				mpath.lineTo((float)(winx*80/100+mesize*Math.cos(1.57+6.28*0.6+6.28*time/50)),
						(float)(winy*30/100+mesize*Math.sin(1.57+6.28*0.6+6.28*time/50)));
				p.setColor(Color.GREEN);
				c.drawPath(mpath,p);
				
				
				
				p.setColor(Color.BLACK);
				p.setTextAlign(Align.LEFT);
				p.setTextSize(winx/40);
				c.drawText(chinese==0?"by StarOwl 2020":"StarOwl 2020 制作",10,winy-10,p);
			}
			else if(state==1)
			{
				for(int i=0;i<100;i++)
					if(ballkind[i]>0)
					{
						if(ballkind[i]==1)
							p.setColor(Color.RED);
						else if(ballkind[i]==2)
							p.setColor(Color.YELLOW);
						else if(ballkind[i]==3)
							p.setColor(Color.WHITE);
						else if(ballkind[i]==4)
							p.setColor(Color.GREEN);
						else
							p.setColor(Color.MAGENTA);
						c.drawCircle(ballx[i],bally[i],ballsize[i],p);
					}
				// Apex one ship size above the centre, base one ship size below it.
				Path mpath=new Path();
				mpath.moveTo(mex,mey-mesize);
				mpath.lineTo(mex-mesize/2,mey+mesize);
				mpath.lineTo(mex+mesize/2,mey+mesize);
				p.setColor(Color.GREEN);
				c.drawPath(mpath,p);
				
				if(protect>0)
				{
					p.setColor(Color.argb(100,255,255,255));
					c.drawCircle(mex,mey,mesize*4/3,p);
				}
				
				p.setColor(Color.WHITE);
				p.setTextSize(winx/30);
				p.setTextAlign(Align.LEFT);
				c.drawText("♡ "+String.valueOf(mehealth),winx/30,winx/30,p);
				p.setTextAlign(Align.RIGHT);
				c.drawText(String.valueOf(dist)+" km",winx*29/30,winx/30,p);
				
			}
		}
		
		public boolean onTouchEvent(MotionEvent e){
			if(e.getAction()==MotionEvent.ACTION_UP)
			{
				int x=(int)e.getX();
				int y=(int)e.getY();
				if(state==0)
				{
					// A release within a quarter width of the centre resets the ship, health,
					// distance and all 100 slots before the frame loop starts; the bottom-right
					// strip flips the language.
					if(distance(x,y,winx/2,winy/2)<winx/4)
					{
						mex=winx/2;mey=winy*9/10;
						mehealth=100;
						onmove=0;
						protect=0;
						dist=0;
						for(int i=0;i<100;i++)
							ballkind[i]=0;
						state=1;
						fps.sendEmptyMessage(0);
					}
					else if(x>winx*7/10&&y>winy-winx/15)
						chinese=1-chinese;
				}
				else
					onmove=0;
				
			}if(e.getAction()==MotionEvent.ACTION_MOVE)
			{
				int x=(int)e.getX();
				// The grab check below runs after this one, so the first near move only grabs, the
				// ship follows from the next move, and a release drops it.
				if(state==1&&onmove==1)
					mex=x;
			}
			if(e.getAction()==MotionEvent.ACTION_MOVE)
			{
				int x=(int)e.getX();
				int y=(int)e.getY();
				if(state==1&&distance(x,y,mex,mey)<mesize*3)
					onmove=1;
			}
			return true;
		}
		
	}

	class FpsHandler extends Handler{			
		public void handleMessage(Message m){			
			Random r=new Random();
			// balls spawn more often the farther the ship has flown
			int need=dist<3000?15:dist<6000?10:dist<9000?5:2;
			if(r.nextInt(need)==0){
				// Takes the first free slot; with all 100 slots in use nothing spawns.
				int p=0;
				for(;p<100;p++)
					if(ballkind[p]==0)
						break;
				if(p!=100)
				{
					ballsize[p]=r.nextInt(mesize);
					ballx[p]=r.nextInt(winx*2)-winx/2;
					bally[p]=-winx/4;
					ballspeed[p]=r.nextInt(3)-1;
					// One in 30 is special (3 in 5 shield, 1 in 5 heal, 1 in 5 bomb); otherwise
					// one in 20 homes on the ship and the rest are plain.
					if(r.nextInt(30)==0)
					{
						int n=r.nextInt(5);
						if(n<=2)ballkind[p]=3;
						else if(n==3)ballkind[p]=4;
						else ballkind[p]=5;
					}
					else if(r.nextInt(20)==0)
						ballkind[p]=2;
					else
						ballkind[p]=1;
				}
			}
			for(int i=0;i<100;i++){
				if(ballkind[i]>0)
					bally[i]+=1+(mesize+1-ballsize[i])/2;
				if(ballkind[i]==1||ballkind[i]>=3)
					if(r.nextInt(10)==0)
						ballx[i]+=ballspeed[i];
				if(ballkind[i]==1||ballkind[i]>=3)
					if(r.nextInt(10)==0)
						ballspeed[i]+=r.nextInt(3)-1;
				if(ballkind[i]==2)
				{
					// Homing steps mesize/20 px toward the ship, which is zero when mesize is
					// below 20.
					if(ballx[i]<mex)ballx[i]+=mesize/20;
					else ballx[i]-=mesize/20;
				}
				// Empty slots also reach this test with stale positions, but a hit only zeroes
				// them again.
				if(distance(mex,mey,ballx[i],bally[i])<ballsize[i]+mesize){
					if(ballkind[i]==1||ballkind[i]==2)
					{
						if(protect==0)
							mehealth-=1+10*ballsize[i]/mesize;
					}
					else if(ballkind[i]==3)
						protect+=ballsize[i];
					else if(ballkind[i]==4)
						mehealth+=1+10*ballsize[i]/mesize;
					else if(ballkind[i]==5)
						for(int j=0;j<100;j++)
						{
							// The bomb clears every slot, itself included, within
							// winy*radius/mesize of the ship; radius 18 at mesize 36 reaches half
							// the screen height.
							if(distance(mex,mey,ballx[j],bally[j])<winy*ballsize[i]/mesize)
									ballkind[j]=0;
						}
					ballkind[i]=0;
				}
				if(bally[i]>winy+winx/4)
					ballkind[i]=0;
			}
			if(protect>0)
				if(r.nextInt(10)==0)
					protect=protect-1;
			// Distance counts ticks, one per frame.
			dist+=1;
			if(mehealth>0){
				if(state==1)
					sendEmptyMessageDelayed(0,10);
			}
			else {
				// Game over returns to the title and saves only a new best.
				state=0;
				if(dist>best)
				{
					best=dist;
					try
					{
						FileOutputStream fout=openFileOutput("save",MODE_PRIVATE);
						// Big-endian order matches the reader; scores above three bytes lose their
						// high bits.
						fout.write((best/65536)%256);
						fout.write((best/256)%256);
						fout.write((best%256));
						fout.write(chinese);
						fout.close();
					}catch(Exception e){}
				}
				timemove.sendEmptyMessage(0);
			}
			view.invalidate();
			super.handleMessage(m);
		}
	}

	class TimeHandler extends Handler{			
		public void handleMessage(Message m){			
			// Time cycles 0 to 49, the period of both title animations.
			time+=1;
			time%=50;
			if(state==0)
				sendEmptyMessageDelayed(0,10);
			view.invalidate();
			super.handleMessage(m);
		}
	}

	int time,dist,chinese;
	/**
	 * Back hides the task instead of finishing it, so the fields survive.
	 */
	public boolean onKeyDown(int kc,KeyEvent ke){
        if(kc==KeyEvent.KEYCODE_BACK){
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(kc,ke);
    }
	
	int winx,winy;
	int state,best;
	mview view;
	
	int mex,mey;
	int mehealth;
	int mesize;
	int onmove,protect;
	
	/**
	 * Parallel arrays indexed by slot; kind 0 marks a free slot.
	 */
	int ballkind[]=new int[100];
	int ballsize[]=new int[100];
	int ballx[]=new int[100];
	int bally[]=new int[100];
	int ballspeed[]=new int[100];
	Handler fps=new FpsHandler();
	Handler timemove=new TimeHandler();
	
	int distance(int x1,int y1,int x2,int y2){
		return (int)Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this,"com.aide.ui");
        super.onCreate(savedInstanceState);
		view=new mview(this);
		setContentView(view);
    }

	@Override
	protected void onPause()
	{
		// Dropping pending ticks halts whichever loop is running until onResume re-posts it.
		fps.removeMessages(0);
		timemove.removeMessages(0);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The first start's loop comes from onSizeChanged; after a pause the stopped loop goes on.
		if(winx>0)
			(state==1?fps:timemove).sendEmptyMessage(0);
	}

	
}
